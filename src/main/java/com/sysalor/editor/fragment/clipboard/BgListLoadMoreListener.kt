package com.sysalor.editor.fragment.clipboard

import g.a.a.a.a.n.OnLoadMoreListener

internal class BgListLoadMoreListener(private val fragment: ClipboardFragment) : OnLoadMoreListener {
    override fun onLoadMore() {
        // Loads using cornerProgress as the page argument.
        fragment.loadBackgroundData(fragment.cornerProgress)
    }
}
