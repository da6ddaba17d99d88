/*
 * When the adapter's load-more fires, asks the fragment to load material for its current
 * pageIndex. This listener never changes that index.
 */
package com.sysalor.editor.fragment.graffiti

import com.chad.library.adapter.base.listener.OnLoadMoreListener

class GraffitiLoadMoreListener(
    private val fragment: GraffitiFragment,
) : OnLoadMoreListener {
    override fun onLoadMore() {
        fragment.loadMaterials(fragment.pageIndex)
    }
}
