/*
 * Loads more background data when the list asks for it, passing the fragment's current
 * cornerProgress.
 */
package com.sysalor.editor.fragment.clipboard

import com.chad.library.adapter.base.listener.OnLoadMoreListener

internal class BgListLoadMoreListener(private val fragment: ClipboardFragment) : OnLoadMoreListener {
    override fun onLoadMore() {
        fragment.loadBackgroundData(fragment.cornerProgress)
    }
}
