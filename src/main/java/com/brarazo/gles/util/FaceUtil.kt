/*
 * Turns an ARGB bitmap into an NV21 buffer: a full Y plane first, then interleaved V and U
 * samples, one pair per 2x2 block. getNV21 reads width*height pixels, so the bitmap must be at
 * least that large; scaleToFrameSize can produce a bitmap of that size first.
 */
package com.brarazo.gles.util

import android.graphics.Bitmap
import kotlin.math.ceil

object FaceUtil {

    /**
     * 将转换后的bitmap数据转变为NV21格式
     */
    @JvmStatic
    fun getNV21(width: Int, height: Int, scaled: Bitmap): ByteArray? {
        val argb = IntArray(width * height)
        scaled.getPixels(argb, 0, width, 0, 0, width, height)
        // Y bytes plus two chroma bytes per 2x2 block, rounded up; for example 5x3 gives 15 +
        // 2*2*3 = 27.
        val yuv = ByteArray(ceil(height / 2f).toInt() * 2 * ceil(width / 2f).toInt() + width * height)

        // RGB转YUV
        var Y: Int
        var U: Int
        var V: Int
        var yIndex = 0
        var uvIndex = width * height
        var R: Int
        var G: Int
        var B: Int
        var index = 0
        for (j in 0 until height) {
            for (i in 0 until width) {

                // obtain the R G B for the rgb component
                R = argb[index] and 0xff0000 shr 16
                G = argb[index] and 0xff00 shr 8
                B = argb[index] and 0xff shr 0
                // Integer BT.601 limited-range conversion; the results are clamped to 0..255 when
                // they are stored.
                Y = (66 * R + 129 * G + 25 * B + 128 shr 8) + 16
                U = (-38 * R - 74 * G + 112 * B + 128 shr 8) + 128
                V = (112 * R - 94 * G - 18 * B + 128 shr 8) + 128

                // Y
                yuv[yIndex++] = (if (Y < 0) 0 else if (Y > 255) 255 else Y).toByte()
                // On even rows, j*width is even, so index parity equals column parity; this
                // samples even columns and writes V before U, as NV21 requires.
                if (j % 2 == 0 && index % 2 == 0) {
                    run {
                        yuv[uvIndex++] = (if (V < 0) 0 else if (V > 255) 255 else V).toByte()
                    }
                    yuv[uvIndex++] = (if (U < 0) 0 else if (U > 255) 255 else U).toByte()
                }
                index++
            }
        }
        return yuv
    }

    @JvmStatic
    fun scaleToFrameSize(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        // filter is false, so the scaled bitmap gets no bilinear smoothing.
        return Bitmap.createScaledBitmap(bitmap, width, height, false)
    }
}
