package com.sysalor.editor.fragment.remove

import android.graphics.Bitmap
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * A Function that unpacks a bitmap pair and passes both, in order, to AIServiceWrap.inpaint,
 * returning its Observable for the caller's stream.
 */
object InpaintFunction : Function<Pair<Bitmap, Bitmap>, Observable<out Bitmap>> {
    override fun apply(t: Pair<Bitmap, Bitmap>): Observable<out Bitmap> {
        val (first, second) = t
        return AIServiceWrap.inpaint(first, second)
    }

}
