/*
 * RxJava error handler that marks the fragment shape adapter's load-more as failed, ignoring the
 * error.
 */
package com.sysalor.editor.fragment.photomask

import io.reactivex.functions.Consumer

class LoadShapeDataErrorConsumer(private val fragment: PhotoMaskFragment) : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
        fragment.shapeAdapter?.loadMoreModule?.loadMoreFail()
    }
}
