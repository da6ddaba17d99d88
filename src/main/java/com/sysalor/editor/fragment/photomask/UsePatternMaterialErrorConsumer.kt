/*
 * Singleton RxJava error consumer whose accept is empty, so received errors are dropped.
 */
package com.sysalor.editor.fragment.photomask

import io.reactivex.functions.Consumer

object UsePatternMaterialErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable?) {
    }
}
