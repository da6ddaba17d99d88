package com.sysalor.editor.fragment.doubleexposure

import io.reactivex.functions.Consumer

import z.a.a

object LoadMaterialErrorConsumer : Consumer<Throwable> {
    /**
     * defaultIndex is not advanced here, so a later load requests the same page again.
     */
    override fun accept(throwable: Throwable) {
        a.d.c(throwable)
    }
}
