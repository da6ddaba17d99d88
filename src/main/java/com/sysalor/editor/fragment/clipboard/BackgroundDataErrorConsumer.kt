/*
 * Receives background loading errors, and accept does nothing with them.
 */
package com.sysalor.editor.fragment.clipboard

import io.reactivex.functions.Consumer

object BackgroundDataErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
    }
}
