/*
 * Logs a received error through Timber and changes no adapter or load-more state.
 */
package com.sysalor.editor.fragment.doubleexposure

import io.reactivex.functions.Consumer

import timber.log.Timber

object LoadMaterialErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Timber.e(throwable)
    }
}
