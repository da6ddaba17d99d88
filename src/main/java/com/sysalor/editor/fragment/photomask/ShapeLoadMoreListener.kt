/*
 * Loads shape data at the fragment's current shapePage each time the adapter asks for more.
 */
package com.sysalor.editor.fragment.photomask

import com.chad.library.adapter.base.listener.OnLoadMoreListener

class ShapeLoadMoreListener (private val fragment: PhotoMaskFragment): OnLoadMoreListener {
    override fun onLoadMore() {
        fragment.loadShapeData(fragment.shapePage)
    }
}
