/*
 * Geometry and file helpers: distances between points and from a point to a segment, rotation of
 * points about a pivot, in-place rectangle scaling, and recursive deletion of a directory tree.
 */
package com.sysalor.editor.view.ptu.util

import android.graphics.PointF
import android.graphics.RectF

import java.io.File

import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class PTuUtil {
    companion object {
        private fun lineSpace(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            val x = x1 - x2
            val y = y1 - y2
            return sqrt(x * x + y * y)
        }

        @JvmStatic
        fun deleteDirectory(folderPath: String): Boolean {
            val file = File(folderPath)
            // Recursion removes children before their directory. A plain file skips this block and
            // is deleted directly, and a missing path ends in delete() returning false.
            if (file.exists() && file.isDirectory) {
                val files = file.listFiles()
                if (files == null || files.isEmpty()) {
                    return file.delete()
                }
                for (f in files) {
                    val absolutePath = f.absolutePath
                    // Stops at the first child that cannot be deleted and returns false, leaving
                    // the remaining entries in place.
                    if (!deleteDirectory(absolutePath)) {
                        return false
                    }
                }
            }
            return file.delete()
        }

        @JvmStatic
        fun ltScaleRect(rect: RectF, scale: Float) {
            val width = rect.width()
            val height = rect.height()

            // Keeps the top-left corner fixed. For example, width 100 with scale 1.5 moves right
            // out by 50.
            val addWidth = width * scale - width
            val addHeight = height * scale - height

            rect.right += addWidth
            rect.bottom += addHeight
        }

        /**
         * point 到线段上的垂直距离
         *
         * @param pointX 点的x坐标
         * @param pointY 点的y坐标
         * @param left1X 线的一端 x坐标
         * @param left1Y 线的一端 y坐标
         * @param left2X 线的另一端 x坐标
         * @param left2Y 线的另一端 y坐标
         */
        @JvmStatic
        fun pointToLine(
            pointX: Float,
            pointY: Float,
            left1X: Float,
            left1Y: Float,
            left2X: Float,
            left2Y: Float
        ): Float {

            val space: Float = lineSpace(left1X, left1Y, left2X, left2Y)
            val a: Float = lineSpace(left1X, left1Y, pointX, pointY)
            val b: Float = lineSpace(left2X, left2Y, pointX, pointY)
            // A point on either endpoint is at distance 0, and a zero-length segment falls back to
            // the distance to its first end.
            if (b <= 1e-6 || a <= 1e-6) {
                return 0.toFloat()
            }
            if (space <= 1e-6) {
                return a
            }
            // If the angle at the second end is right or obtuse, the closest point of the segment
            // is that end, so b is returned. The next test mirrors this for the first end, which
            // makes the result a distance to the segment rather than to the infinite line.
            if (a * a >= space * space + b * b) {
                return b
            }
            if (b * b >= space * space + a * a) {
                return a
            }
            val p = (space + a + b) / 2 // 半周长

            val s = sqrt((p * (p - space) * (p - a) * (p - b))) // 海伦公式求面积

            // Worked example: segment (0,0)-(4,0) and point (2,3) give space 4 and a = b ≈ 3.606,
            // so p ≈ 5.606 and the area is 6. The result is 2*6/4 = 3.
            return 2 * s / space // 返回点到线的距离（利用三角形面积公式求高）
        }

        @JvmStatic
        fun pointToPoint(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            return sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2))
        }

        @JvmStatic
        fun rotatePoint(p: PointF, cx: Float, cy: Float, degree: Float) {
            val sin = sin(Math.toRadians(degree.toDouble())).toFloat()
            val cos = cos(Math.toRadians(degree.toDouble())).toFloat()

            val x = p.x
            val y = p.y

            // Rotates p in place about (cx, cy) by degree degrees, counter-clockwise in math axes,
            // which appears clockwise on screen where y points down.
            val xnew = (x - cx) * cos + cx - (y - cy) * sin
            val ynew = (x - cx) * sin + ((y - cy) * cos + cy)
            p[xnew] = ynew
        }

        @JvmStatic
        fun scaleRect(rect: RectF, scale: Float) {
            val width = rect.width()
            val height = rect.height()

            val addWidth = width * scale - width
            val addHeight = height * scale - height

            val left = addWidth / 2
            val top = addHeight / 2

            rect.left -= left
            rect.top -= top
            rect.right += left
            rect.bottom += top
        }

        @JvmStatic
        fun rotatePoint(coords: PointF, angle: Float, x: Float, y: Float, px: Float, py: Float): PointF {
            // Any multiple of 360, including 0 and negative multiples, copies (x, y) unchanged and
            // skips the trigonometry.
            if (angle % 360 == 0F) {
                coords.x = x
                coords.y = y
                return coords
            }
            val radian = (angle * Math.PI / 180).toFloat()
            val cos = Math.cos(radian.toDouble())
            val sin = Math.sin(radian.toDouble())
            // Writes (x, y) rotated about (px, py) into coords and returns that same object. For
            // example, angle 90 turns (1, 0) about the origin into about (0, 1).
            coords.set(
                ((cos * (x - px)) - (sin * (y - py)) + px).toFloat(),
                ((sin * (x - px)) + (cos * (y - py)) + py).toFloat()
            )
            return coords
        }
    }
}
