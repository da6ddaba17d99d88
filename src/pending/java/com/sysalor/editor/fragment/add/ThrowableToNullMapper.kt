package com.sysalor.editor.fragment.add

import android.graphics.Bitmap
import q.a.b0.h

/**
 * Turns any throwable into a null bitmap instead of passing the error on.
 */
internal object ThrowableToNullMapper : h<Throwable, Bitmap?> {
    override fun apply(it: Throwable) = null
}
