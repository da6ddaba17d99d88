/*
 * Redraws one adapter row when it is handed the subscription's Disposable, which it otherwise
 * ignores.
 */
package com.sysalor.editor.fragment.photomask

import com.sysalor.editor.adapter.material.ServiceMaterialAdapter
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * The position is fixed at construction, so it is the row index at that time.
 */
class DownloadStartConsumer(val adapter: ServiceMaterialAdapter?, val position: Int) : Consumer<Disposable> {
    override fun accept(t: Disposable?) {
        adapter?.notifyItemChanged(position)
    }
}
