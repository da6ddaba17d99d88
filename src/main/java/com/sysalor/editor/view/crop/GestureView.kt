package com.sysalor.editor.view.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.view.View
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

/**
 * Shows a picture with the crop screen's transforms: mirror, quarter turns, straightening
 * rotation and horizontal / vertical perspective tilt. save() renders the result; rotation and
 * perspective are zoomed in so no empty corner is left.
 */
class GestureView(context: Context, bitmap: Bitmap) : View(context) {

    var bitmap: Bitmap = bitmap
        set(value) {
            field = value
            requestLayout()
            invalidate()
        }

    private var flipX = 1f
    private var flipY = 1f
    private var quarterTurns = 0
    private var rotateAngle = 0f
    private var perspectiveX = 0f
    private var perspectiveY = 0f
    private var changed = false

    private val paint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val camera = Camera()

    /** Puts every transform back to none. */
    fun resetBitmapMatrix() {
        flipX = 1f
        flipY = 1f
        quarterTurns = 0
        rotateAngle = 0f
        perspectiveX = 0f
        perspectiveY = 0f
        changed = false
        invalidate()
    }

    /** Whether any transform was applied since the last reset. */
    fun useFun(): Boolean = changed

    fun flipHorizontal() {
        // After an odd number of quarter turns the picture's x axis is the screen's y axis.
        if (quarterTurns % 2 == 0) flipX = -flipX else flipY = -flipY
        changed = true
        invalidate()
    }

    fun flipVertical() {
        if (quarterTurns % 2 == 0) flipY = -flipY else flipX = -flipX
        changed = true
        invalidate()
    }

    fun nintyDegreeRotation() {
        quarterTurns = (quarterTurns + 1) % 4
        changed = true
        invalidate()
    }

    fun setRotate(angle: Float) {
        rotateAngle = angle
        changed = true
        invalidate()
    }

    fun setPerspectiveX(angle: Float) {
        perspectiveX = angle
        changed = true
        invalidate()
    }

    fun setPerspectiveY(angle: Float) {
        perspectiveY = angle
        changed = true
        invalidate()
    }

    private val outWidth: Int get() = if (quarterTurns % 2 == 0) bitmap.width else bitmap.height
    private val outHeight: Int get() = if (quarterTurns % 2 == 0) bitmap.height else bitmap.width

    /**
     * Maps the bitmap into an output of outWidth × outHeight: centre, flip, turn, straighten
     * (zoomed so the turned picture still covers the output), tilt.
     */
    private fun contentMatrix(): Matrix {
        val w = outWidth.toFloat()
        val h = outHeight.toFloat()
        val m = Matrix()
        m.postTranslate(-bitmap.width / 2f, -bitmap.height / 2f)
        m.postScale(flipX, flipY)
        m.postRotate(quarterTurns * 90f)
        if (rotateAngle != 0f) {
            val rad = Math.toRadians(rotateAngle.toDouble())
            val c = abs(cos(rad)).toFloat()
            val s = abs(sin(rad)).toFloat()
            val cover = maxOf((w * c + h * s) / w, (w * s + h * c) / h)
            m.postRotate(rotateAngle)
            m.postScale(cover, cover)
        }
        if (perspectiveX != 0f || perspectiveY != 0f) {
            val tilt = Matrix()
            camera.save()
            camera.rotateY(perspectiveX)
            camera.rotateX(-perspectiveY)
            camera.getMatrix(tilt)
            camera.restore()
            m.postConcat(tilt)
            // The tilt brings one side nearer; zooming by the largest tilt keeps the far side covered.
            val zoom = 1f + maxOf(abs(perspectiveX), abs(perspectiveY)) / 45f * 0.5f
            m.postScale(zoom, zoom)
        }
        m.postTranslate(w / 2f, h / 2f)
        return m
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap.isRecycled || width == 0 || height == 0) return
        val scale = minOf(width.toFloat() / outWidth, height.toFloat() / outHeight)
        val count = canvas.save()
        canvas.translate((width - outWidth * scale) / 2f, (height - outHeight * scale) / 2f)
        canvas.scale(scale, scale)
        canvas.clipRect(0, 0, outWidth, outHeight)
        canvas.drawBitmap(bitmap, contentMatrix(), paint)
        canvas.restoreToCount(count)
    }

    /** The transformed picture at full resolution. */
    fun save(): Bitmap {
        val result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
        Canvas(result).drawBitmap(bitmap, contentMatrix(), paint)
        return result
    }
}
