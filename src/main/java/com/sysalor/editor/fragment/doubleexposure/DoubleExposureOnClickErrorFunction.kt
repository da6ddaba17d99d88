/*
 * Turns any error into a null bitmap result and ignores the throwable.
 */
package com.sysalor.editor.fragment.doubleexposure

import android.graphics.Bitmap
import io.reactivex.functions.Function

internal object DoubleExposureOnClickErrorFunction : Function<Throwable, Bitmap?> {
    override fun apply(t: Throwable): Bitmap? = null
}
