package com.sysalor.aiservice.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import java.io.File
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.contract
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Bitmap helpers of the AI module: checking, freeing, scaling, cutting and pasting, and decoding downloaded results.
 */
@OptIn(ExperimentalContracts::class)
object CutoutBitmapUtil {

    /** Longest side [decodeFile] lets through, in pixels. */
    private const val MAX_SIDE = 4096

    /** Not null, not recycled and at least 1x1. */
    fun isUseful(bitmap: Bitmap?): Boolean {
        contract { returns(true) implies (bitmap != null) }
        return bitmap != null && !bitmap.isRecycled && bitmap.width > 0 && bitmap.height > 0
    }

    /** Frees the pixels of a bitmap that is not already recycled; null is ignored. */
    fun recycle(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    /**
     * The bitmap scaled, keeping its shape, to fit inside width x height, up or down; e.g. 1800x1200 in 900x900
     * gives 900x600. A bitmap already that size is returned as it is.
     */
    fun scaleBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        val scale = min(width / bitmap.width.toFloat(), height / bitmap.height.toFloat())
        val newWidth = max(1, (bitmap.width * scale).roundToInt())
        val newHeight = max(1, (bitmap.height * scale).roundToInt())
        if (newWidth == bitmap.width && newHeight == bitmap.height) {
            return bitmap
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true)
    }

    /** The bitmap scaled by scaleX across and scaleY down, e.g. 2 and 2 double both sides. */
    fun scaleBitmap(bitmap: Bitmap, scaleX: Float, scaleY: Float): Bitmap {
        val matrix = Matrix()
        matrix.postScale(scaleX, scaleY)
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** The part of the bitmap inside rect, clipped to the bitmap; a null rect gives the whole bitmap. */
    fun cropBitmap(bitmap: Bitmap, rect: Rect?): Bitmap {
        if (rect == null) {
            return bitmap
        }
        val clipped = Rect(rect)
        require(clipped.intersect(0, 0, bitmap.width, bitmap.height) && !clipped.isEmpty) {
            "rect $rect is outside the ${bitmap.width}x${bitmap.height} bitmap"
        }
        return Bitmap.createBitmap(bitmap, clipped.left, clipped.top, clipped.width(), clipped.height())
    }

    /**
     * A copy of source with patch drawn over the rect area (patch stretched to rect). The source itself is not
     * changed.
     */
    fun fixBitmap(source: Bitmap, patch: Bitmap, rect: Rect): Bitmap {
        val result = source.copy(Bitmap.Config.ARGB_8888, true)
        if (isUseful(patch) && !rect.isEmpty) {
            Canvas(result).drawBitmap(patch, null, rect, Paint(Paint.FILTER_BITMAP_FLAG))
        }
        return result
    }

    /** A new mutable ARGB_8888 bitmap with the same pixels; null for an unusable bitmap. */
    fun createBitmap(bitmap: Bitmap?): Bitmap? {
        if (!isUseful(bitmap)) {
            return null
        }
        return bitmap.copy(Bitmap.Config.ARGB_8888, true)
    }

    /**
     * The image file at path, sampled down by powers of two until neither side exceeds 4096; null when the file is
     * missing or is not an image.
     */
    fun decodeFile(context: Context, path: String?): Bitmap? {
        if (path.isNullOrEmpty() || !File(path).isFile) {
            return null
        }
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null
        }
        var sampleSize = 1
        while (max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        options.inSampleSize = sampleSize
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * Keeps the part of [source] that [mask] covers: the mask's alpha where it has one, else its
     * brightness (a white-on-black segmentation result), becomes the alpha of the result.
     */
    fun extractBitmap0(source: Bitmap, mask: Bitmap): Bitmap? {
        if (!isUseful(source) || !isUseful(mask)) return null
        val scaled = Bitmap.createScaledBitmap(mask, source.width, source.height, true)
        val pixels = IntArray(source.width * source.height)
        val maskPixels = IntArray(pixels.size)
        source.getPixels(pixels, 0, source.width, 0, 0, source.width, source.height)
        scaled.getPixels(maskPixels, 0, source.width, 0, 0, source.width, source.height)
        val maskHasAlpha = maskPixels.any { it ushr 24 < 255 }
        for (i in pixels.indices) {
            val m = maskPixels[i]
            val alpha = if (maskHasAlpha) m ushr 24 else (m shr 16) and 0xff
            pixels[i] = (pixels[i] and 0xffffff) or (alpha * (pixels[i] ushr 24) / 255 shl 24)
        }
        return Bitmap.createBitmap(pixels, source.width, source.height, Bitmap.Config.ARGB_8888)
    }
}
