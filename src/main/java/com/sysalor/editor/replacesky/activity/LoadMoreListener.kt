package com.sysalor.editor.replacesky.activity

import g.a.a.a.a.n.OnLoadMoreListener

class LoadMoreListener (private val activity: ReplaceSkyActivity) : OnLoadMoreListener {
    /**
     * Requests whatever page number the activity currently holds.
     */
    override fun onLoadMore() {
        activity.loadMaterial(activity.materialPage)
    }
}
