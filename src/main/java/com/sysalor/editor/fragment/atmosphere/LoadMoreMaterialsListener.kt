/*
 * Load-more callback for the material list that requests the fragment's current page; this
 * listener does not advance page itself.
 */
package com.sysalor.editor.fragment.atmosphere

import com.chad.library.adapter.base.listener.OnLoadMoreListener

class LoadMoreMaterialsListener(private val fragment: AtmosphereFragment) : OnLoadMoreListener {
	override fun onLoadMore() {
		fragment.loadMaterials(fragment.page)
	}
}
