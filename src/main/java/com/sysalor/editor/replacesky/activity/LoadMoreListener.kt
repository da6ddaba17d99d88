/*
 * When the adapter asks for more items, loads the activity's current material page.
 */
package com.sysalor.editor.replacesky.activity

import com.chad.library.adapter.base.listener.OnLoadMoreListener

class LoadMoreListener (private val activity: ReplaceSkyActivity) : OnLoadMoreListener {
    override fun onLoadMore() {
        activity.loadMaterial(activity.materialPage)
    }
}
