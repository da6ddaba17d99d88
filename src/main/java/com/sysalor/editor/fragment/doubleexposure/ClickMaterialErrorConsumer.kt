package com.sysalor.editor.fragment.doubleexposure

import io.reactivex.functions.Consumer

import timber.log.Timber

object ClickMaterialErrorConsumer : Consumer<Throwable> {
    /**
     * The material is not applied when its free date could not be stored; the error is only logged.
     */
    override fun accept(throwable: Throwable) {
        Timber.e(throwable)
    }
}
