package com.sysalor.editor.fragment.atmosphere

import g.a.a.a.a.n.OnLoadMoreListener

class LoadMoreMaterialsListener(private val fragment: AtmosphereFragment) : OnLoadMoreListener {
	override fun onLoadMore() {
		// Uses page as it is; this listener never changes the page number.
		fragment.loadMaterials(fragment.page)
	}
}
