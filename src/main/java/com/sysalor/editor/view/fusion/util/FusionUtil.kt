/*
 * Builds derived bitmaps for blending and grayscale, and grows a RectF about its center. Each
 * function is stateless: it either creates a new bitmap or edits the passed rectangle in place.
 */
package com.sysalor.editor.view.fusion.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

class FusionUtil {
    companion object {
        @JvmStatic
        fun createBlendBitmap(source: Bitmap, material: Bitmap, mode: PorterDuff.Mode?): Bitmap {
            // The result always has the source's size. A material larger than the source is
            // cropped, and where a smaller one leaves a margin, the source pixels stay as they
            // are.
            val blendBitmap = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(blendBitmap)
            val xfermodePaint = Paint()
            // A null mode draws the material with the Paint's default source-over compositing.
            if (mode == null) {
                xfermodePaint.xfermode = null
            } else {
                xfermodePaint.xfermode = PorterDuffXfermode(mode)
            }
            // Center the material over the source
            val dstMatrix = Matrix()
            dstMatrix.postTranslate((source.width-material.width)/2f, (source.height-material.height)/2f)
            // The offscreen layer makes the mode combine the material with the source pixels
            // alone. restoreToCount then composites that layer into blendBitmap.
            val count = canvas.saveLayer(null, null)
            canvas.drawBitmap(source, 0f, 0f, null)
            canvas.drawBitmap(material, dstMatrix, xfermodePaint)
            canvas.restoreToCount(count)
            return blendBitmap
        }

        @JvmStatic
        fun createGrayBitmap(bitmap: Bitmap) : Bitmap {
            // Zero saturation reduces each pixel to a gray level. RGB_565 has no alpha, so
            // transparent areas of the input stay black.
            val grayBitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.RGB_565)
            val canvas = Canvas(grayBitmap)
            val paint = Paint()
            val colorMatrix = ColorMatrix()
            colorMatrix.setSaturation(0f)
            paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            return grayBitmap
        }

        @JvmStatic
        fun scaleRect(rectF: RectF, scale: Float) {
            // Keeps the center fixed. For example, width 100 with scale 2 gives addWidth 100, so
            // left moves out by 50 and right by 50.
            val width = rectF.width()
            val height = rectF.height()

            val addWidth = width * scale - width
            val addHeight = height * scale - height

            val left = addWidth / 2
            val top = addHeight / 2

            rectF.left -= left
            rectF.top -= top
            rectF.right += left
            rectF.bottom += top
        }
    }
}
