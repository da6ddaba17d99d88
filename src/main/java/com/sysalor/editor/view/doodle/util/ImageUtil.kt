/*
 * Rotates a bitmap about its centre into a new bitmap, optionally recycling the source, and
 * returns null instead of throwing when memory runs out.
 */
package com.sysalor.editor.view.doodle.util

import android.graphics.Bitmap
import android.graphics.Matrix

class ImageUtil {
    companion object {
        /**
         * @return Can be [null] if out of memory
         */
        @JvmStatic
        fun rotate(bitmap: Bitmap, degrees: Int, recycle: Boolean): Bitmap? {
            val matrix = Matrix()
            matrix.setRotate(
                    degrees.toFloat(),
                    bitmap.width.toFloat() / 2,
                    bitmap.height.toFloat() / 2
            )

            var newBitmap: Bitmap? = null

            try {
                newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                // createBitmap can return the source itself, and recycling it then would destroy
                // the result.
                if (recycle && newBitmap !== bitmap) {
                    bitmap.recycle()
                }
            } catch (e: OutOfMemoryError) {
                // On this path null is returned and the source is left unrecycled.
                e.printStackTrace()
            }

            return newBitmap
        }
    }
}
