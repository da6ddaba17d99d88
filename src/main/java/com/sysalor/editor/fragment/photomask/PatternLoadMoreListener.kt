/*
 * Loads patterns at the fragment's current patternPage each time the adapter asks for more.
 */
package com.sysalor.editor.fragment.photomask

import com.chad.library.adapter.base.listener.OnLoadMoreListener

class PatternLoadMoreListener(private val fragment: PhotoMaskFragment): OnLoadMoreListener {
    override fun onLoadMore() {
        fragment.loadPatterns(fragment.patternPage)
    }
}
