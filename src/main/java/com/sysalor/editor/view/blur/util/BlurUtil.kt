/*
 * Stateless bitmap and geometry helpers: a white mask sized like a bitmap, a RenderScript Gaussian
 * blur run on a downscaled copy, and two point rotations about a centre. The helpers share no
 * state and can be called in any order.
 */
package com.sysalor.editor.view.blur.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.sysalor.common.util.BitmapUtil
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class BlurUtil {
    companion object {
        /**
         * Returns a new opaque white bitmap; only the source's width and height are used, not its
         * pixels.
         */
        @JvmStatic
        fun createMask(bitmap: Bitmap): Bitmap {
            val mask = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(mask)
            canvas.drawColor(Color.WHITE)
            return mask
        }

        /**
         * Rotates [p] in place by [degrees] around ([centerX], [centerY]).
         */
        @JvmStatic
        fun rotatePoint(p: PointF, centerX: Float, centerY: Float, degrees: Float) {
            // Rotates by x' = (x-cx)cos - (y-cy)sin + cx and y' = (x-cx)sin + (y-cy)cos + cy. With
            // y pointing down, positive degrees turn clockwise on screen, so (2, 1) turned 90
            // about (1, 1) becomes (1, 2).
            val sinValue = sin(Math.toRadians(degrees.toDouble())).toFloat()
            val cosValue = cos(Math.toRadians(degrees.toDouble())).toFloat()
            val x = p.x
            val rotatedX = (x - centerX) * cosValue + centerX
            val y = p.y
            p.set(rotatedX - (y - centerY) * sinValue, (x - centerX) * sinValue + ((y - centerY) * cosValue + centerY))
        }

        /**
         * A radius of 1 or less returns the input itself. Otherwise it blurs a copy scaled to 40%
         * (1000x500 becomes 400x200), then hands the result to BitmapUtil.scaleBitmap with the
         * input's size. A radius of 10 at that scale therefore spreads over about 25 full-size
         * pixels.
         */
        @JvmStatic
        fun rsBlur(context: Context, bitmap: Bitmap, radius: Float): Bitmap {
            var radiusOri = radius
            if (radiusOri <= 1)
                return bitmap
            var original = bitmap
            var rs: RenderScript? = null
            var theIntrinsic: ScriptIntrinsicBlur? = null
            var tmpIn: Allocation? = null
            var tmpOut: Allocation? = null
            try {
                original = Bitmap.createScaledBitmap(
                    original,
                    (original.width * 0.4f).roundToInt(),
                    (original.height * 0.4f).roundToInt(),
                    false
                )
                val blurred = Bitmap.createBitmap(original)
                rs = RenderScript.create(context)
                theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
                tmpIn = Allocation.createFromBitmap(rs, original)
                tmpOut = Allocation.createFromBitmap(rs, blurred)
                theIntrinsic.setRadius(radiusOri)
                theIntrinsic.setInput(tmpIn)
                theIntrinsic.forEach(tmpOut)
                tmpOut.copyTo(blurred)
                return BitmapUtil.scaleBitmap(blurred, bitmap.width, bitmap.height)
            } catch (e: Exception) {
                e.printStackTrace()
                return bitmap
            } finally {
                theIntrinsic?.destroy()
                tmpIn?.destroy()
                tmpOut?.destroy()
                rs?.destroy()
            }
        }

        @JvmStatic
        fun rotatePoint(
            coords: PointF,
            angle: Float,
            x: Float,
            y: Float,
            centerX: Float,
            centerY: Float
        ): PointF {
            // Whole turns, including 0 and -360, copy x and y through unrotated.
            if (angle % 360 == 0f) {
                coords.x = x
                coords.y = y
                return coords
            }

            /**
             * 先将各个点的坐标系移动到图片中心，在旋转之后，再移回(点点.左上角)坐标系
             * @ x' =  cos(angle) * (x - centerX) - sin(angle) * (y - centerY) + centerX ;
             * y' =  sin(angle) * (x - centerX) + cos(angle) * (y - centerY) + centerY ；
             */
            val pointX2 = (x - centerX).toDouble()
            // Uses the same formula as the in-place overload, but reads separate x and y values
            // and writes the result into coords. The angle is in degrees.
            val radians = (angle * Math.PI / 180).toFloat().toDouble()
            val pointY2 = (y - centerY).toDouble()

            val rotatedPointX =
                (pointX2 * cos(radians) - pointY2 * sin(radians) + centerX)

            val rotatedPointY =
                (pointX2 * sin(radians) + pointY2 * cos(radians) + centerY)
            coords.x = rotatedPointX.toFloat()
            coords.y = rotatedPointY.toFloat()
            return coords
        }
    }
}
