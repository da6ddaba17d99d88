/*
 * Converts between rectangles and flat corner arrays. A RectF becomes eight coordinates in
 * top-left, top-right, bottom-right, bottom-left order. The lengths of two adjacent sides are
 * measured from those corners. Any list of points can be reduced to its rounded bounding box.
 */
package com.sysalor.editor.view.crop.util

import android.graphics.RectF
import kotlin.math.roundToInt

class RectUtil {

    companion object{

        /**
         * Get a list of points (x0,y0,x1,y1,...) from a Rect
         * @param r the Rect
         * @return x0,y0,x1,y1,...
         */
        @JvmStatic
        fun getCornersFromRect(r: RectF) = floatArrayOf(
            r.left,
            r.top,
            r.right,
            r.top,
            r.right,
            r.bottom,
            r.left,
            r.bottom
        )

        /**
         * Get the sides of a rect from a list of corners
         * @param corners x0,y0,x1,y1,...
         * @return [side1,side2]
         */
        @JvmStatic
        fun getRectSidesFromCorners(corners: FloatArray) =
            floatArrayOf(
                Math.sqrt(
                    Math.pow(
                        corners[0] - corners[2].toDouble(),
                        2.0
                    ) + Math.pow(corners[1] - corners[3].toDouble(), 2.0)
                ).toFloat(),
                Math.sqrt(
                    Math.pow(
                        corners[2] - corners[4].toDouble(),
                        2.0
                    ) + Math.pow(corners[3] - corners[5].toDouble(), 2.0)
                ).toFloat()
            )

        /**
         * Returns the bounding box of the x,y pairs in array; a trailing odd value is ignored.
         */
        @JvmStatic
        fun trapToRect(array: FloatArray): RectF {
            // Starts inverted at the infinities so the first pair sets all four sides.
            val r = RectF(
                java.lang.Float.POSITIVE_INFINITY, java.lang.Float.POSITIVE_INFINITY,
                java.lang.Float.NEGATIVE_INFINITY, java.lang.Float.NEGATIVE_INFINITY
            )
            var i = 1
            while (i < array.size) {
                // Rounds to one decimal: 3.14 becomes 31.4, rounds to 31, then gives 3.1.
                val x = (array[i - 1] * 10).roundToInt() / 10.0f
                val y = (array[i] * 10).roundToInt() / 10.0f
                r.left = Math.min(x, r.left)
                r.top = Math.min(y, r.top)
                r.right = Math.max(x, r.right)
                r.bottom = Math.max(y, r.bottom)
                i = i + 2
            }
            // With an empty array the sides stay inverted, and sort() swaps them to give left and
            // top of negative infinity and right and bottom of positive infinity.
            r.sort()
            return r
        }
    }
}
