/*
 * Maps every Throwable to a null Bitmap, giving RxJava chains a null result instead.
 */
package com.sysalor.editor.fragment.add

import android.graphics.Bitmap
import io.reactivex.functions.Function

internal object ThrowableToNullMapper : Function<Throwable, Bitmap?> {
    override fun apply(it: Throwable) = null
}
