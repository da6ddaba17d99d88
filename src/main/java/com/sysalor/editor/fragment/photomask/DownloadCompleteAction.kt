/*
 * Acts as an RxJava Action that redraws one row of a material adapter when run, and does nothing
 * if the adapter is null.
 */
package com.sysalor.editor.fragment.photomask

import com.sysalor.editor.adapter.material.ServiceMaterialAdapter
import io.reactivex.functions.Action

class DownloadCompleteAction(
    private val adapter: ServiceMaterialAdapter?,
    private val position: Int
) : Action {
    override fun run() {
        adapter?.notifyItemChanged(position)
    }
}
