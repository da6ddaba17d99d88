/*
 * Requests another photo frame page when the list asks for more, using the fragment's current
 * photoFramePage.
 */
package com.sysalor.editor.fragment.clipboard

import com.chad.library.adapter.base.listener.OnLoadMoreListener

class FrameLoadMoreListener(private val fragment: ClipboardFragment) : OnLoadMoreListener {

    override fun onLoadMore() {
        fragment.loadPhotoFrameData(fragment.photoFramePage)
    }
}
