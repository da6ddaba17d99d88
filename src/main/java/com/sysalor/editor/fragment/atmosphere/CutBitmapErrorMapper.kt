/*
 * RxJava error mapper that turns any Throwable into a null Bitmap result.
 */
package com.sysalor.editor.fragment.atmosphere

import android.graphics.Bitmap
import io.reactivex.functions.Function

object CutBitmapErrorMapper : Function<Throwable, Bitmap?> {
	override fun apply(it: Throwable) = null
}
