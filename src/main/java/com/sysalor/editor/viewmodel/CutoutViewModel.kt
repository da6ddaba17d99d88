/*
 * Forwards cutout, erase and refine work to AIServiceWrap, keeping only a scratch list of sampled
 * colours as state. cutout picks the remote service or the inherited local smart cut on the IO
 * dispatcher. smartErase averages colours around a touch point before calling the service.
 * Nullable bitmap arguments in the forwarding methods must be non-null, since !! throws otherwise.
 */
package com.sysalor.editor.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Path
import com.sysalor.common.util.ColorUtil
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CutoutViewModel(application: Application) : ICutViewModel(application) {
    private val sampledColors = ArrayList<Int>()

    fun edgeBlur(mask: Bitmap?) {
        AIServiceWrap.edgeSmooth(mask!!)
    }

    /**
     * Out-of-range coordinates read as 0, the same value as a fully transparent black pixel, so
     * the caller drops both alike.
     */
    private fun pixelOrZero(bitmap: Bitmap, x: Int, y: Int): Int {
        return if (x >= 0 && x < bitmap.width && y >= 0 && y < bitmap.height) {
            bitmap.getPixel(x, y)
        } else {
            0
        }
    }

    suspend fun serviceCutoutImage(bitmap: Bitmap?): Bitmap? {
        // A null bitmap returns null without calling the service.
        return bitmap?.let { bitmap ->
            AIServiceWrap.serviceCutoutKt(bitmap)
        }
    }

    /**
     * Cuts the subject out off the main thread: through the remote service when auto is set,
     * otherwise with the local smart cut. Null when no cutout could be made.
     */
    suspend fun cutout(bitmap: Bitmap, auto: Boolean): Bitmap? {
        return withContext(Dispatchers.IO) {
            if (auto) {
                serviceCutoutImage(bitmap)
            } else {
                tlSmartCutKt(bitmap)
            }
        }
    }

    fun smartErase(snapshot: Bitmap, mask: Bitmap?, px: Float, py: Float, x: Int, y: Int, tRadios: Int) {
        // Truncation toward zero: px 3.7 becomes 3, and -0.5 becomes 0.
        val ex = px.toInt()
        val ey = py.toInt()
        sampledColors.clear()
        // Collect the non-transparent colours around the touch point
        for (i in 0..4) {
            // Each i, j pair reads four mirrored points covering offsets -4 to 4 on both axes;
            // points on an axis are read twice and the centre four times, so they weigh more in
            // the average.
            for (j in 0..4) {
                val right = ex + j
                val bottom = ey + i
                val left = ex - j
                val top = ey - i
                val bottomRight = pixelOrZero(snapshot, right, bottom)
                if (bottomRight != 0) {
                    sampledColors.add(bottomRight)
                }
                val topLeft = pixelOrZero(snapshot, left, top)
                if (topLeft != 0) {
                    sampledColors.add(topLeft)
                }
                val topRight = pixelOrZero(snapshot, right, top)
                if (topRight != 0) {
                    sampledColors.add(topRight)
                }
                val bottomLeft = pixelOrZero(snapshot, left, bottom)
                if (bottomLeft != 0) {
                    sampledColors.add(bottomLeft)
                }
            }
        }
        // sampledColors can be empty when every nearby pixel is transparent or off the bitmap.
        val avgColorValue = ColorUtil.avgColorValue(sampledColors)
        AIServiceWrap.smartErase(mask!!, avgColorValue, px, py, x, y, tRadios)
    }

    fun manualRefine(width: Float, maskCopy: Bitmap?, tempMask: Bitmap?, scaledErasePath: Path?, snapshot: Bitmap?): Single<Bitmap> {
        return AIServiceWrap.manualRefine(
            width,
            maskCopy!!,
            tempMask!!,
            scaledErasePath!!,
            snapshot!!
        )
    }
}
