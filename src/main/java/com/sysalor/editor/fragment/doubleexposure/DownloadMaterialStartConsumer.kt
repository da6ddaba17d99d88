/*
 * Called on subscription, before any item arrives; it redraws the whole material list and keeps no
 * Disposable.
 */
package com.sysalor.editor.fragment.doubleexposure

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class DownloadMaterialStartConsumer(
    val fragment: DoubleExposureFragment
) : Consumer<Disposable> {
    override fun accept(disposable: Disposable) {
        fragment.materialAdapter?.notifyDataSetChanged()
    }
}
