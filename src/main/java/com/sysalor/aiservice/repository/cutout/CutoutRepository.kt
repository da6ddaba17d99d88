/*
 * Wraps native image helpers for cutting a subject out of a photo: IphotoManager does edge blur,
 * the useful-area rectangle and smart erase, and CGEFaceTracker does manual matting and
 * refinement. manualCutObservable wraps manualCutout and reports a null or unusable foreground as
 * an error. manualRefine rebuilds the layer from the current one, with the brushed stroke cleared
 * and the refined foreground drawn back inside the stroke's bounding box.
 */
package com.sysalor.aiservice.repository.cutout

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import com.sysalor.aiservice.util.CutoutBitmapUtil
import com.brarazo.iphoto.IphotoManager
import io.reactivex.Observable
import io.reactivex.Single
import org.wysaid.nativePort.CGEFaceTracker

class CutoutRepository {
    companion object {
        @JvmStatic
        val INSTANCE by lazy {
            CutoutRepository()
        }

        const val TAG = "抠图"
    }

    /**
     * Returns nothing, so any effect lands in the passed bitmap; callers choose only level.
     */
    fun edgeSmooth(bitmap: Bitmap, level: Int = 9) {
        IphotoManager.nativeEdgeBlur(bitmap, 15, level)
    }

    fun getROI(context: Context, bitmap: Bitmap): Rect {
        return IphotoManager.getUsefulRect(bitmap)
    }

    fun manualCutObservable(
        context: Context, selectedBitmap: Bitmap, trimap: Bitmap
    ): Observable<Bitmap> {
        // Runs on the subscribing thread; a non-null but unusable foreground also ends in the
        // "bitmap is null" error.
        return Observable.create {
            try {
                val bitmap = manualCutout(context, selectedBitmap, trimap)
                if (bitmap != null && CutoutBitmapUtil.isUseful(bitmap)) {
                    it.onNext(bitmap)
                    it.onComplete()
                } else if (!it.isDisposed) {
                    it.onError(Throwable("bitmap is null"))
                }
            } catch (e: Throwable) {
                if (!it.isDisposed) {
                    it.onError(e)
                }
            }
        }
    }

    /**
     * 手动抠图
     * @param selectedBitmap Bitmap
     * @param trimap Bitmap TraMap图
     * @return Bitmap? 当前图层的alpha通道 (trimap 生成的mask)
     */
    fun manualCutout(context: Context, selectedBitmap: Bitmap, trimap: Bitmap): Bitmap? {
        // Any Throwable, from the native tracker or from the copies, is swallowed and turned into
        // null, which manualCutObservable reports as an error.
        return try {
            val faceTracker = CGEFaceTracker.createFaceTracker()

            // Both inputs are copied to mutable ARGB_8888, so the caller's bitmaps are not passed
            // to native code; the trimap copy is recycled right after matting.
            val selectedCopy = selectedBitmap.copy(Bitmap.Config.ARGB_8888, true)
            val trimapCopy = trimap.copy(Bitmap.Config.ARGB_8888, true)
            val mask = faceTracker.manualMatting(
                context,
                selectedCopy,
                trimapCopy
            )
            CutoutBitmapUtil.recycle(trimapCopy)

            val source = selectedBitmap.copy(Bitmap.Config.ARGB_8888, true)
            val foreground = CutoutBitmapUtil.createBitmap(faceTracker.getForeground(source, mask))

            CutoutBitmapUtil.recycle(source)
            CutoutBitmapUtil.recycle(mask)

            faceTracker.release()
            foreground
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * 手动精修
     * @param currentBitmap Bitmap 当前图层的alpha通道 ==  手动抠图返回的Bitmap
     * @param trimap Bitmap TraMap图
     * @return Bitmap? 精修后的当前图层的alpha通道
     */
    @SuppressLint("CheckResult")
    fun manualRefine(
        context: Context,
        brushWidth: Float,
        selectedBitmap: Bitmap,
        trimap: Bitmap,
        drawPath: Path,
        currentBitmap: Bitmap
    ): Single<Bitmap> {
        // The tracker is made before the try so that the finally releases it on every path. The
        // caller's trimap is passed directly and recycled once the foreground is made, so it must
        // not be reused.
        return Single.create<Bitmap> {
            val faceTracker = CGEFaceTracker.createFaceTracker()

            try {
                val mask = faceTracker.manualRefine(
                    context,
                    selectedBitmap.copy(Bitmap.Config.ARGB_8888, true),
                    trimap
                )
                val source = selectedBitmap.copy(Bitmap.Config.ARGB_8888, true)

                val newBitmap = CutoutBitmapUtil.createBitmap(faceTracker.getForeground(source, mask))
                CutoutBitmapUtil.recycle(source)
                CutoutBitmapUtil.recycle(mask)
                CutoutBitmapUtil.recycle(trimap)

                // If the refined foreground is not useful, the current layer is returned unchanged
                // rather than an error.
                if (!CutoutBitmapUtil.isUseful(newBitmap)) {
                    if (!it.isDisposed) {
                        it.onSuccess(currentBitmap)
                    }
                    return@create
                }

                val touchPaint = Paint()
                touchPaint.strokeWidth = brushWidth
                touchPaint.style = Paint.Style.STROKE
                touchPaint.strokeCap = Paint.Cap.ROUND
                touchPaint.isAntiAlias = true
                // CLEAR makes every pixel under the stroke fully transparent, erasing the brushed
                // area from the copied current layer.
                touchPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

                // The stroke is drawn on this blank bitmap only so that getROI can find its
                // bounding box.
                val maskBitmap = Bitmap.createBitmap(
                    currentBitmap.width, currentBitmap.height, Bitmap.Config.ARGB_8888
                )

                val paint = Paint()
                paint.strokeWidth = brushWidth
                paint.color = Color.GRAY //主要是用来计算孔，跟颜色没关系
                paint.style = Paint.Style.STROKE
                paint.strokeCap = Paint.Cap.ROUND
                paint.isAntiAlias = true

                val maskCanvas = Canvas(maskBitmap)
                maskCanvas.drawPath(drawPath, paint)

                // The box is widened by 1.5 on each side and truncated toward zero: left 10
                // becomes 8, right 100 becomes 101, and left 1 becomes 0.
                val roi = faceTracker.getROI(context, maskBitmap).apply {
                    left = (left - 1.5f).toInt()
                    top = (top - 1.5f).toInt()
                    right = (right + 1.5f).toInt()
                    bottom = (bottom + 1.5f).toInt()
                }

                //能画出正确的alpha
                val newMaskBitmap = Bitmap.createBitmap(
                    currentBitmap.width, currentBitmap.height, Bitmap.Config.ARGB_8888
                )

                val canvas = Canvas(newMaskBitmap)

                // Order matters: copy the current layer, clear the stroke from it, then draw the
                // refined foreground with the same rect as source and destination, so outside roi
                // the result is the current layer with the stroke cleared.
                canvas.drawBitmap(currentBitmap, 0.0f, 0.0f, null)
                canvas.save()
                canvas.drawPath(drawPath, touchPaint)
                canvas.restore()
                canvas.drawBitmap(newBitmap, roi, roi, null)

                if (!it.isDisposed) {
                    it.onSuccess(newMaskBitmap)
                }
            } catch (e: Throwable) {
                //报错的时候直接抛出异常
                if (!it.isDisposed) {
                    it.onError(e)
                }
            } finally {
                faceTracker.release()
            }
        }
    }


    /**
     * The float start coordinates are truncated to Int, and the native call takes size before the
     * coordinates and solt before invalid, in a different order from this method's parameters.
     */
    fun smartErase(
        bitmap: Bitmap,
        eraseState: Int,
        startX: Float,
        startY: Float,
        size: Int,
        invalid: Int,
        solt: Int
    ) {
        IphotoManager.nativeSmartEreasr(
            bitmap,
            eraseState,
            size,
            startX.toInt(),
            startY.toInt(),
            solt,
            invalid
        )
    }
}
