/*
 * Cuts the person or the sky out of a bitmap on the device with a segmentation model and a face
 * tracker. Each cutout copies the input, caps its longer edge at 2048, rounds both edges up to
 * multiples of 8 and scales it again to the model's input size. The model's mask is then cropped,
 * scaled back and handed to the tracker, which refines it and extracts the foreground from a fresh
 * copy of the original. The blocking "Immediate" methods do all the work; the Observable wrappers
 * emit at most one bitmap, and the suspend wrappers run them on the IO dispatcher under a timeout.
 */
package com.sysalor.aiservice.repository.cutout

import android.graphics.Bitmap
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.util.CutoutBitmapUtil
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.wysaid.myUtils.CutOutModel
import org.wysaid.myUtils.ImageUtil
import org.wysaid.nativePort.CGEFaceTracker
import org.wysaid.nativePort.CGENativeLibrary

class LocalCutoutRepository {
    companion object {
        /**
         * Shared instance, built on first access; the class keeps no fields, so callers share no
         * state through it.
         */
        val INSTANCE by lazy {
            LocalCutoutRepository()
        }
    }

    /**
     * Returns null when any Throwable is thrown or when the input was recycled before the tracker
     * step. Returns the input bitmap itself when the cutout is not useful, so callers must not
     * assume a new bitmap.
     */
    fun cutoutPersonImmediate(bitmap: Bitmap): Bitmap? {
        try {
            val width: Int
            val height: Int
            val result: Bitmap?
            val src: Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val srcWidth: Int = src.width
            val srcHeight: Int = src.height
            val dstWidth: Int
            val dstHeight: Int
            val FIX_MAX_EDGE: Int = 2048
            if (srcWidth <= FIX_MAX_EDGE && srcHeight <= FIX_MAX_EDGE) {
                dstWidth = srcWidth
                dstHeight = srcHeight
            } else {
                // Shrinks so the longer edge becomes 2048: for 4000x3000 the ratio is 0.512,
                // giving 2048x1536.
                val resizeRatio: Double = FIX_MAX_EDGE.toDouble() /
                        srcWidth.coerceAtLeast(srcHeight)
                dstWidth = (srcWidth * resizeRatio).toInt()
                dstHeight = (srcHeight * resizeRatio).toInt()
            }

            // Round both edges up to a multiple of 8
            width = (dstWidth / 8 + (if (dstWidth % 8 == 0) 0 else 1)) * 8;
            // For example, an edge of 1537 gives 1537/8 = 192 with remainder 1, so (192+1)*8 =
            // 1544; an edge of 1536 stays 1536.
            height = (dstHeight / 8 + (if (dstHeight % 8 == 0) 0 else 1)) * 8;

            val resizedSrc = Bitmap.createScaledBitmap(
                src,
                width,
                height,
                false
            )

            val cutOutModel = CutOutModel.getInstance(0)
            // Fits the longer rounded edge to the model's inputSize: if inputSize were 512,
            // 2048x1536 would become 512x384.
            val resizeRatio: Double =
                cutOutModel.inputSize.toDouble() * 1f / width.coerceAtLeast(height)
            val w = (width * resizeRatio).toInt()
            val h = (height * resizeRatio).toInt()
            val input = Bitmap.createScaledBitmap(resizedSrc,
                w,
                h,
                false)

            var mattingOutput = cutOutModel.segment(input)
            if (mattingOutput != null) {
                // Keeps the centered w-by-h region of the model output, splitting any extra border
                // evenly. A 512x512 output for a 512x384 input is cut from offset (0, 64).
                mattingOutput = ImageUtil.createClippedBitmap(
                    mattingOutput,
                    (mattingOutput.width - w) / 2,
                    (mattingOutput.height - h) / 2,
                    w,
                    h
                )
                // Brings the mask back to the rounded working size.
                mattingOutput = Bitmap.createScaledBitmap(mattingOutput, width, height, false)
            }
            // Checked after segmentation because every later step copies from the caller's bitmap.
            result = if (bitmap.isRecycled) {
                null
            } else {
                val mattingInput = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                val tracker = CGEFaceTracker.createFaceTracker()
                // The tracker receives a full-size copy of the input, not the resized one, along
                // with the mask, which may be null if segmentation returned nothing.
                val matting = tracker.autoMatting(
                    AIServiceLib.context,
                    mattingInput,
                    mattingOutput
                )
                val original = bitmap.copy(Bitmap.Config.ARGB_8888, true)
                val cutoutBitmap = tracker.getForeground(original, matting)
                val bitmapCreated = CutoutBitmapUtil.createBitmap(cutoutBitmap)
                // Intermediate bitmaps and the native tracker are released before the result is
                // chosen.
                CutoutBitmapUtil.recycle(original)
                CutoutBitmapUtil.recycle(mattingOutput)
                CutoutBitmapUtil.recycle(resizedSrc)
                CutoutBitmapUtil.recycle(mattingInput)
                CutoutBitmapUtil.recycle(matting)
                tracker.release()
                // Fall back to the source bitmap when the cutout is not usable
                if (CutoutBitmapUtil.isUseful(bitmapCreated)) {
                    bitmapCreated
                } else {
                    bitmap
                }
            }
            return result
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Unlike the person cutout, this catches only Exception, returns null when the tracker
     * produces no matting, refines the matting natively, smooths the edges, and never falls back
     * to the input bitmap.
     */
    fun cutoutSkyImmediate(bitmap: Bitmap): Bitmap? {
        return try {
            val width: Int
            val height: Int
            var mattingOutput: Bitmap?
            val src = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val srcWidth = src.width
            val srcHeight = src.height
            val dstWidth: Int
            val dstHeight: Int
            val FIX_MAX_EDGE = 2048
            if (srcWidth <= FIX_MAX_EDGE &&
                srcHeight <= FIX_MAX_EDGE
            ) {
                dstWidth = srcWidth
                dstHeight = srcHeight
            } else {
                // Uses a Float ratio where the person path uses a Double. The result is the same
                // 2048 cap on the longer edge.
                val resizeRatio = FIX_MAX_EDGE * 1.0f / srcWidth.coerceAtLeast(srcHeight)
                dstWidth = (srcWidth * resizeRatio).toInt()
                dstHeight = (srcHeight * resizeRatio).toInt()
            }
            // Round both edges up to a multiple of 8
            width = (dstWidth / 8 + (if (dstWidth % 8 == 0) 0 else 1)) * 8
            height = (dstHeight / 8 + (if (dstHeight % 8 == 0) 0 else 1)) * 8
            val resizedSrc = Bitmap.createScaledBitmap(src, width, height, false)


            val cutOutModel = CutOutModel.getInstance(1)
            val resizeRatio = 1f * cutOutModel.inputSize / width.coerceAtLeast(height)
            val w = (width * resizeRatio).toInt()
            val h = (height * resizeRatio).toInt()
            val input = Bitmap.createScaledBitmap(
                resizedSrc,
                w,
                h,
                false
            )

            mattingOutput = cutOutModel.segment(input)
            if (mattingOutput != null) {
                mattingOutput =
                    ImageUtil.createClippedBitmap(
                        mattingOutput,
                        (mattingOutput.width - w) / 2,
                        (mattingOutput.height - h) / 2,
                        w,
                        h
                    )
                mattingOutput =
                    Bitmap.createScaledBitmap(mattingOutput, width, height, false)
            }


            val mattingInput = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val tracker = CGEFaceTracker.createFaceTracker()
            val matting = tracker.autoMatting(
                AIServiceLib.context,
                mattingInput,
                mattingOutput
            )

            // Releases what was created so far before returning early.
            if (matting == null) {
                CutoutBitmapUtil.recycle(mattingOutput)
                CutoutBitmapUtil.recycle(resizedSrc)
                CutoutBitmapUtil.recycle(mattingInput)
                tracker.release()
                return null
            }
            // Refines the matting in place against the caller's original bitmap before the
            // foreground is extracted from it.
            CGENativeLibrary.nativeRefinement(bitmap, matting)

            val original = bitmap.copy(Bitmap.Config.ARGB_8888, true)
            val cutoutBitmap = tracker.getForeground(
                original,
                matting
            )
            val bitmapCreated = CutoutBitmapUtil.createBitmap(cutoutBitmap)
            CutoutBitmapUtil.recycle(original)
            CutoutBitmapUtil.recycle(mattingOutput)
            CutoutBitmapUtil.recycle(resizedSrc)
            CutoutBitmapUtil.recycle(mattingInput)
            CutoutBitmapUtil.recycle(matting)
            tracker.release()

            if (bitmapCreated != null) {
                // Smooths the cutout's edges in place with a strength value of 11.
                CutoutRepository.INSTANCE.edgeSmooth(bitmapCreated, 11)
            }
            bitmapCreated
        } catch (e: Exception) {
            null
        }
    }

    fun cutoutSky(selectedBitmap: Bitmap) =
        Observable.create<Bitmap> {
            val bitmap = cutoutSkyImmediate(selectedBitmap)
            if (bitmap != null) {
                it.onNext(bitmap)
            }
            it.onComplete()
        }

    /**
     * Same contract as cutoutSky, but for the person cutout.
     */
    fun localCut(selectedBitmap: Bitmap) =
        Observable.create<Bitmap> {
            val bitmap = cutoutPersonImmediate(selectedBitmap)
            if (bitmap != null) {
                it.onNext(bitmap)
            }
            it.onComplete()
        }

    /**
     * Runs the blocking person cutout on Dispatchers.IO inside withTimeoutOrNull with
     * options.timeout. The result is null when the cutout yields nothing.
     */
    suspend fun localCutout(bitmap: Bitmap, options: AiServiceOptions) = withContext(Dispatchers.IO) {
        withTimeoutOrNull(options.timeout) {
            cutoutPersonImmediate(bitmap)
        }
    }

    /**
     * Sky counterpart of localCutout, with the same dispatcher and timeout.
     */
    suspend fun localCutoutSky(bitmap: Bitmap, options: AiServiceOptions) = withContext(Dispatchers.IO) {
        withTimeoutOrNull(options.timeout) {
            cutoutSkyImmediate(bitmap)
        }
    }


}
