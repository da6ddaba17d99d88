package com.sysalor.editor.fragment.remove

import android.graphics.Bitmap
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * A Function that unpacks a bitmap pair and passes both, in order, to
 * AIServiceWrap.serviceInpaint, returning its Observable for the caller's stream.
 */
object ServiceInpaintFunction : Function<Pair<Bitmap, Bitmap>, Observable<out Bitmap>> {
    override fun apply(t: Pair<Bitmap, Bitmap>): Observable<out Bitmap> {
        val (first, second) = t
        return AIServiceWrap.serviceInpaint(first, second)
    }
}
