/*
 * On a load-more request, fetches the page at the fragment's current defaultIndex, which
 * MaterialLoadConsumer advances.
 */
package com.sysalor.editor.fragment.doubleexposure

import com.chad.library.adapter.base.listener.OnLoadMoreListener

class MaterialLoadMoreListener(val fragment: DoubleExposureFragment) : OnLoadMoreListener {
    override fun onLoadMore() {
        fragment.loadMaterial(fragment.defaultIndex)
    }
}
