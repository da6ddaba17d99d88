/*
 * Gathers stateless helpers for the layer editor: plane geometry on points and rectangles,
 * building bitmaps (solid, tiled, transparent, mirrored, trimmed), and reading or writing bitmap
 * files. Nothing is shared between calls, and each function works only on its arguments. The
 * rectangle and point helpers change the RectF, Rect or PointF passed in rather than returning a
 * new one. Distances come from pointToPoint or lineSpace, which pointToLine combines with
 * side-length tests and Heron's formula. Only saveStepItemBitmap hands work to another task,
 * recording on the LayerData whether its write has finished.
 */
package com.sysalor.editor.view.editor.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.R
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.util.ThreadPoolUtil
import com.sysalor.editor.view.editor.layer.data.LayerData
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class EditorUtil {
    companion object {
        /**
         * Whether [angle] lies within 2.5 degrees of a right angle, where a layer's rotation snaps;
         * a layer already there takes its raw step, so it can turn away from the snap.
         */
        @JvmStatic
        fun nearRightAngle(angle: Float): Boolean {
            // Kotlin's % keeps the sign of the dividend, so for a non-negative angle a lies in [0,
            // 90). For example, 92.3 gives 2.3 and passes the first test, while 358 gives 88 and
            // passes the second because |88 - 90| = 2.
            val a = (angle % 360f) % 90f
            return abs(a) <= 2.5f || abs(a - 90f) <= 2.5f
        }

        @JvmStatic
        fun fillBitmap(
            color: Int,
            width: Int,
            height: Int
        ): Bitmap {
            var width = width
            var height = height
            // A non-positive width or height falls back to 1000 pixels rather than reaching
            // Bitmap.createBitmap, which would throw.
            if (width <= 0) {
                width = 1000
            }
            if (height <= 0) {
                height = 1000
            }
            val maskBitmap =
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(maskBitmap)
            canvas.drawColor(Color.TRANSPARENT)
            // The first draw leaves the freshly zeroed bitmap as it is; the second covers every
            // pixel with color over transparent, so the bitmap ends up holding exactly that color.
            canvas.drawColor(color)
            return maskBitmap
        }

        @JvmStatic
        fun fillBitmap(element: Bitmap, width: Int, height: Int): Bitmap {
            // With a non-positive size the same element instance comes back, not a copy, so the
            // caller may end up holding the tile itself.
            if (width <= 0 || height <= 0) {
                return element
            }
            val fillBitmap =
                Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(fillBitmap)
            canvas.drawColor(Color.TRANSPARENT)
            val paint =
                Paint()
            // REPEAT on both axes tiles element from the top-left corner, cutting the last tiles
            // off at the right and bottom edges.
            paint.shader =
                BitmapShader(element, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
            return fillBitmap
        }

        /**
         * Shortest distance from (px, py) to the segment from (x1, y1) to (x2, y2), not to the
         * infinite line through them.
         */
        @JvmStatic
        fun pointToLine(
            px: Float,
            py: Float,
            x1: Float,
            y1: Float,
            x2: Float,
            y2: Float
        ): Float {
            val lineD = lineSpace(
                x1,
                y1,
                x2,
                y2
            )
            val ad =
                lineSpace(x1, y1, px, py)
            val bd =
                lineSpace(x2, y2, px, py)
            // A point lying on either endpoint, within 1e-6, returns 0 before any other test.
            if (bd <= 1e-6 || ad <= 1e-6) {
                return 0f
            }
            // A zero-length segment is a single point, so the distance to it is ad.
            if (lineD <= 1e-6) {
                return ad
            }
            // Here bd² ≥ lineD² + ad² means the angle at (x1, y1) is right or obtuse, so that
            // endpoint is the nearest point of the segment. For segment (0,0)-(4,0) and point
            // (-3,0), 49 ≥ 16 + 9 holds and the result is 3.
            if (bd * bd >= lineD * lineD + ad * ad) {
                return ad
            }
            // This is the mirror case: the angle at (x2, y2) is right or obtuse, so the distance
            // is to that endpoint.
            if (ad * ad >= lineD * lineD + bd * bd) {
                return bd
            }
            // 海伦公式求面积, 再由面积求高
            val p = (lineD + ad + bd) / 2
            // Otherwise the perpendicular foot falls inside the segment, and the triangle's height
            // over lineD is the distance. For (0,0)-(4,0) and (2,3), ad = bd ≈ 3.606 and p ≈
            // 5.606, so the area is about 6 and 2 * 6 / 4 gives 3.
            val s =
                sqrt((p * (p - lineD) * (p - ad) * (p - bd)).toDouble()).toFloat()
            return 2 * s / lineD
        }

        /**
         * Euclidean distance between two points, the same computation as pointToPoint.
         */
        private fun lineSpace(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            val w = x1 - x2
            val h = y1 - y2
            return sqrt(w * w + h * h)
        }

        @JvmStatic
        fun pointToPoint(
            x1: Float,
            y1: Float,
            x2: Float,
            y2: Float
        ): Float {
            val w = x1 - x2
            val h = y1 - y2
            return sqrt(w * w + h * h)
        }

        @JvmStatic
        fun ppCenterPoint(x1: Float, y1: Float, x2: Float, y2: Float): PointF {
            return PointF((x1 + x2) / 2, (y1 + y2) / 2)
        }

        /**
         * Grows srcRectF about its own centre so that its width and height end up at least 20
         * larger than addRectF's. Only addRectF's size is read, never its position. Afterwards the
         * width is max(old width, addRectF.width() + 20), and the same holds for the height.
         */
        @JvmStatic
        fun addRectF(srcRectF: RectF, addRectF: RectF) {
            var left = srcRectF.left
            var top = srcRectF.top
            var right = srcRectF.right
            var bottom = srcRectF.bottom
            //若drawableFrame的宽大于frame的宽，则取出差值的一半用于增加frame的宽度
            if (srcRectF.width() - 20 <= addRectF.width()) {
                // Each side moves by half the difference. A src width of 100 and an add width of
                // 90 give 80 ≤ 90 and a difference of 10, so left moves by -5 and right by +5, and
                // the width becomes 110 = 90 + 20.
                val difference = addRectF.width() - srcRectF.width() + 20
                left -= difference / 2
                right += (addRectF.width() - srcRectF.width() + 20) / 2
            }
            //若drawableFrame的高大于frame的高，则取出差值的一半用于增加frame的高度
            if (srcRectF.height() - 20 <= addRectF.height()) {
                val difference = addRectF.height() - srcRectF.height() + 20
                top -= difference / 2
                bottom += (addRectF.height() - srcRectF.height() + 20) / 2
            }
            // Kotlin's indexed-assignment form here calls RectF.set(left, top, right, bottom).
            srcRectF[left, top, right] = bottom
        }

        /**
         * Applies the same rule as addRectF with an integer Rect as the size source. Its Int sizes
         * mix with srcRectF's Float ones, so the halves are not rounded.
         */
        @JvmStatic
        fun addRect(srcRectF: RectF, addRect: Rect) {
            var left = srcRectF.left
            var top = srcRectF.top
            var right = srcRectF.right
            var bottom = srcRectF.bottom
            //若drawableFrame的宽大于frame的宽，则取出差值的一半用于增加frame的宽度
            if (srcRectF.width() - 20 <= addRect.width()) {
                val difference = addRect.width() - srcRectF.width() + 20
                left -= difference / 2
                right += (addRect.width() - srcRectF.width() + 20) / 2
            }
            //若drawableFrame的高大于frame的高，则取出差值的一半用于增加frame的高度
            if (srcRectF.height() - 20 <= addRect.height()) {
                val difference = addRect.height() - srcRectF.height() + 20
                top -= difference / 2
                bottom += (addRect.height() - srcRectF.height() + 20) / 2
            }
            srcRectF[left, top, right] = bottom
        }

        /**
         * 缩放
         *
         * @param rect  rect
         * @param scale scale
         */
        @JvmStatic
        fun scaleRect(rect: RectF, scale: Float) {
            val hw = rect.width()
            val hh = rect.height()
            // Every edge moves by half the size change, so the centre stays fixed. Width 100 and
            // scale 1.2 give w = 10, and left -10 with right +10 makes the width 120; a scale
            // below 1 shrinks the rect the same way.
            val w = (scale * hw - hw) / 2
            val h = (scale * hh - hh) / 2
            rect.left = rect.left - w
            rect.top = rect.top - h
            rect.right = rect.right + w
            rect.bottom = rect.bottom + h
        }

        /**
         * 缩放
         *
         * @param rect   src rect
         * @param scaleW scale width
         * @param scaleH scale height
         */
        @JvmStatic
        fun scaleRect(rect: RectF, scaleW: Float, scaleH: Float) {
            val hw = rect.width()
            val hh = rect.height()
            // Each axis uses its own factor around the same fixed centre, so scaleW 2 with scaleH
            // 1 doubles the width and leaves the height unchanged.
            val w = (scaleW * hw - hw) / 2
            val h = (scaleH * hh - hh) / 2
            rect.left = rect.left - w
            rect.top = rect.top - h
            rect.right = rect.right + w
            rect.bottom = rect.bottom + h
        }

        /**
         * 缩放  可设置缩放方式, false 左右两边都增大或者减少 true只改变右侧大小
         *
         * @param rightSide true向右侧扩张,false左右两边都增大或减少,下边同
         */
        @JvmStatic
        fun scaleRect(rightSide: Boolean, rect: RectF, scaleW: Float) {
            // In this branch left and top stay put and scaleW applies to both axes: a 100 x 50
            // rect with 1.5 gets right +50 and bottom +25.
            if (rightSide) {
                val hw = rect.width()
                val hh = rect.height()
                rect.right = rect.right + scaleW * hw - hw
                rect.bottom = rect.bottom + scaleW * hh - hh
            } else {
                scaleRect(rect, scaleW)
            }
        }

        /**
         * 缩放
         *
         * @param scale scale
         * @param rect  src rect
         */
        @JvmStatic
        fun scaleRect(rect: Rect, scale: Float) {
            val hw = rect.width()
            val hh = rect.height()
            // toInt truncates toward zero, so the new size can fall short of scale * width by less
            // than 2 pixels. Width 101 and scale 1.5 give 25.25, applied as 25 per side, for a
            // width of 151 instead of 151.5.
            val w = ((scale * hw - hw) / 2).toInt()
            val h = ((scale * hh - hh) / 2).toInt()
            rect.left = rect.left - w
            rect.top = rect.top - h
            rect.right = rect.right + w
            rect.bottom = rect.bottom + h
        }

        @JvmStatic
        fun saveBitmap(bitmap: Bitmap, path: String) {
            // PNG ignores the quality value, and an existing file at path is truncated. An
            // IOException is only printed and compress's Boolean result is dropped, so the caller
            // never learns whether the file was written.
            try {
                val f = File(path)
                //创建相应路径下的图片文件
                FileOutputStream(f).use { out ->
                bitmap.compress(
                    Bitmap.CompressFormat.PNG,
                    100,
                    out
                )
                out.flush()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        /**
         * Decodes in two passes. With inJustDecodeBounds set, the first call only fills opt's
         * outWidth and outHeight, which BitmapUtil.calculateInSampleSize weighs against
         * DimenUtil's pixel width and height to choose a subsampling factor. Clearing the flag
         * makes the second call return real pixels, or null when the file cannot be decoded.
         */
        fun decodeFile(context: Context, path: String): Bitmap? {
            val opt = BitmapFactory.Options()
            opt.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, opt)
            opt.inSampleSize = BitmapUtil.calculateInSampleSize(
                context,
                opt,
                DimenUtil.getWidthInPx(context).toInt(),
                DimenUtil.getHeightInPx(context).toInt()
            )
            opt.inJustDecodeBounds = false
            return BitmapFactory.decodeFile(path, opt)
        }

        @JvmStatic
        fun saveStepItemBitmap(
            data: LayerData,
            bitmap: Bitmap,
            path: String,
            flag: Int
        ) {
            if (!bitmap.isUseful()) {
                return
            }
            // The write runs inside the task given to ThreadPoolUtil.execute, so it may happen
            // after this method returns. Recycling or drawing into bitmap before then changes or
            // breaks what lands in the file.
            ThreadPoolUtil.execute(object : Runnable {
                override fun run() {
                    try {
                        // 0: 原图, 1: 图层, 2: 蒙版
                        when (flag) {
                            0 -> data.setSourceSaved(false)
                            1 -> data.setBitmapSaved(false)
                            2 -> data.setMaskSaved(false)
                        }
                        BufferedOutputStream(FileOutputStream(path)).use { out: OutputStream ->
                        bitmap.compress(
                            Bitmap.CompressFormat.PNG,
                            100,
                            out
                        )
                        out.flush()
                        }
                        when (flag) {
                            0 -> data.setSourceSaved(true)
                            1 -> data.setBitmapSaved(true)
                            2 -> data.setMaskSaved(true)
                        }
                    } catch (throwable: Throwable) {
                        // Any Throwable, Errors included, is only printed.
                        throwable.printStackTrace()
                    }
                }
            })
        }

        /**
         * Moves the rect so that its centre turns by angle degrees around (centerX, centerY);
         * width and height are unchanged and the edges stay axis-aligned. With y pointing down, a
         * positive angle turns clockwise: centre (10, 0) about (0, 0) by 90 lands near (0, 10), an
         * offset of (-10, 10).
         */
        @JvmStatic
        fun rotateRect(rect: RectF, centerX: Float, centerY: Float, angle: Float) {
            val x = rect.centerX()
            val y = rect.centerY()
            val sin = sin(Math.toRadians(angle.toDouble())).toFloat()
            val cos = cos(Math.toRadians(angle.toDouble())).toFloat()
            val retX = (x - centerX) * cos + centerX - (y - centerY) * sin
            val retY = (x - centerX) * sin + ((y - centerY) * cos + centerY)
            rect.offset(retX - x, retY - y)
        }

        @JvmStatic
        fun rotatePoint(p: PointF, cx: Float, cy: Float, angle: Float) {
            val sin = sin(Math.toRadians(angle.toDouble())).toFloat()
            val cos = cos(Math.toRadians(angle.toDouble())).toFloat()
            // Both coordinates go into locals before p is written, because y still needs the
            // original p.x; the last line is PointF.set(x, y).
            val x = (p.x - cx) * cos + cx - (p.y - cy) * sin
            val y = (p.x - cx) * sin + ((p.y - cy) * cos + cy)
            p[x] = y
        }

        /**
         * 镜像
         *
         * @param bitmap 原图
         */
        @JvmStatic
        fun createMirrorBitmap(bitmap: Bitmap): Bitmap {
            val oldBitmapWidth = bitmap.width
            val oldBitmapHeight = bitmap.height
            val matrix = Matrix()
            // Scaling x by -1 maps the pixels to negative x. createBitmap with a matrix moves the
            // result back to the origin, so the output has the same size, flipped left to right
            // and filtered.
            matrix.setScale(-1f, 1f)
            return Bitmap.createBitmap(
                bitmap, 0, 0, oldBitmapWidth, oldBitmapHeight,
                matrix, true
            )
        }

        /**
         * 切掉透明区域
         *
         * @param bitmap 原图
         */
        @JvmStatic
        fun cropTransparentFrame(bitmap: Bitmap): Bitmap {
            //上
            var cropTopCount = 0
            // Each of the four scans counts whole rows or columns, from one edge inward, whose
            // pixels all equal Color.TRANSPARENT, which is exactly 0, and stops at the first line
            // holding any other value. Every pixel is read through getPixel, so a mostly
            // transparent bitmap costs up to four near-full passes.
            for (i in 0 until bitmap.height) {
                var isBreak = false
                for (j in 0 until bitmap.width) {
                    val pixel = bitmap.getPixel(j, i)
                    if (pixel != Color.TRANSPARENT) {
                        isBreak = true
                        break
                    }
                }
                if (isBreak) break
                cropTopCount++
            }
            //左
            var cropLeftCount = 0
            for (i in 0 until bitmap.width) {
                var isBreak = false
                for (j in 0 until bitmap.height) {
                    //遍历左侧像素点
                    val pixel = bitmap.getPixel(i, j)
                    if (pixel != Color.TRANSPARENT) {
                        isBreak = true
                        break
                    }
                }
                if (isBreak) break
                cropLeftCount++
            }
            //右
            var cropRightCount = 0
            for (i in bitmap.width - 1 downTo 0) {
                var isBreak = false
                for (j in 0 until bitmap.height) {
                    //遍历右侧像素点
                    val pixel = bitmap.getPixel(i, j)
                    if (pixel != Color.TRANSPARENT) {
                        isBreak = true
                        break
                    }
                }
                if (isBreak) break
                cropRightCount++
            }
            //下
            var cropBottomCount = 0
            for (i in bitmap.height - 1 downTo 0) {
                var isBreak = false
                for (j in 0 until bitmap.width) {
                    //遍历下侧像素点
                    val pixel = bitmap.getPixel(j, i)
                    if (pixel != Color.TRANSPARENT) {
                        isBreak = true
                        break
                    }
                }
                if (isBreak) break
                cropBottomCount++
            }
            // A 10 x 10 bitmap drawn only in columns 3 to 6 and rows 2 to 5 gives top 2, left 3,
            // right 3 and bottom 4, so the crop is 4 x 4 at (3, 2). A fully transparent bitmap
            // makes both counts along each axis cover the full size, so the width and height come
            // out negative and createBitmap throws.
            return Bitmap.createBitmap(
                bitmap,
                cropLeftCount,
                cropTopCount,
                bitmap.width - cropLeftCount - cropRightCount,
                bitmap.height - cropBottomCount - cropTopCount
            )
        }

        /**
         * 创建透明画布
         *
         * @param bitmap 提供宽高的图片
         */
        @JvmStatic
        fun createTransparentBitmap(bitmap: Bitmap): Bitmap {
            // Only width and height are taken. The result is always ARGB_8888 and starts fully
            // transparent, whatever the source's own config is.
            return Bitmap.createBitmap(
                bitmap.width,
                bitmap.height,
                Bitmap.Config.ARGB_8888
            )
        }

        /**
         * 创建以 e_img_blank_black 平铺填充的画布
         *
         * @return canvasBitmap
         */
        fun createCanvasBitmap(context: Context, width: Int, height: Int): Bitmap {
            // A non-positive width or height makes createBitmap throw; unlike fillBitmap, this
            // function has no fallback size.
            val canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvasBitmapPaint = Paint()
            // The tile resource is decoded again on every call and tiled from the top-left corner.
            val subCanvas = BitmapFactory.decodeResource(context.resources, R.mipmap.e_img_blank_black)
            canvasBitmapPaint.shader = BitmapShader(subCanvas, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            val canvas = Canvas(canvasBitmap)
            // 画布先填充透明
            canvas.drawColor(Color.TRANSPARENT)
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), canvasBitmapPaint)
            return canvasBitmap
        }

        @JvmStatic
        fun saveBitmapToFile(
            bitmap: Bitmap,
            path: String,
            f: Bitmap.CompressFormat
        ) {
            // The inner use closes bos, which also closes fos, so the outer close has no further
            // effect. compress's Boolean result is ignored, so an encode that reports failure does
            // not throw.
            FileOutputStream(path).use { fos ->
            BufferedOutputStream(fos).use { bos ->
            // Quality 100 matters only for lossy formats. A failed open or write reaches the
            // caller as its exception.
            bitmap.compress(f, 100, bos)
            bos.flush()
            }
            }
        }
    }
}
