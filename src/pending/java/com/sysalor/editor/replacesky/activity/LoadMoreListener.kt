package com.sysalor.editor.replacesky.activity

import g.a.a.a.a.n.g_2

class LoadMoreListener (private val activity: ReplaceSkyActivity) : g_2 {
    /**
     * Requests whatever page number the activity currently holds.
     */
    override fun onLoadMore() {
        activity.loadMaterial(activity.materialPage)
    }
}
