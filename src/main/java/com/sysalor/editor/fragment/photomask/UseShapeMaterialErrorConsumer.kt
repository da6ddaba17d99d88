/*
 * Singleton RxJava error consumer whose accept is empty, so any error is dropped.
 */
package com.sysalor.editor.fragment.photomask

import io.reactivex.functions.Consumer

object UseShapeMaterialErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
    }
}
