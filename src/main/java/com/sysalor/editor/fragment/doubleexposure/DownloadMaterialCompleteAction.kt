/*
 * Rx completion action that redraws the whole material list when the stream completes.
 */
package com.sysalor.editor.fragment.doubleexposure

import io.reactivex.functions.Action

class DownloadMaterialCompleteAction(val fragment: DoubleExposureFragment) :
    Action {
    override fun run() {
        fragment.materialAdapter?.notifyDataSetChanged()
    }
}
