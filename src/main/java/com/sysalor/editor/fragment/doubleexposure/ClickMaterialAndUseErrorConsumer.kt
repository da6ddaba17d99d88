/*
 * RxJava error consumer that only prints the throwable's stack trace.
 */
package com.sysalor.editor.fragment.doubleexposure

import io.reactivex.functions.Consumer

object ClickMaterialAndUseErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
