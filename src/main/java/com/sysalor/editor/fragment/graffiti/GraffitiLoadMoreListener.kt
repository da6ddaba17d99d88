package com.sysalor.editor.fragment.graffiti

import g.a.a.a.a.n.OnLoadMoreListener

class GraffitiLoadMoreListener(
    private val fragment: GraffitiFragment,
) : OnLoadMoreListener {
    /**
     * Loads whatever page pageIndex holds, since this listener never advances it.
     */
    override fun onLoadMore() {
        fragment.loadMaterials(fragment.pageIndex)
    }
}
