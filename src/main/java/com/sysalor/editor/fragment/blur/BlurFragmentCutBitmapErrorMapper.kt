/*
 * Maps every Throwable to a null Bitmap, ignoring the error itself.
 */
package com.sysalor.editor.fragment.blur

import android.graphics.Bitmap
import io.reactivex.functions.Function

internal object BlurFragmentCutBitmapErrorMapper : Function<Throwable, Bitmap?> {
    override fun apply(it: Throwable): Bitmap? = null
}
