package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.util.BlendUtil

/**
 * An atmosphere material (light, haze, bokeh …) laid over the whole canvas with a blend mode.
 * hueValue turns its colours (a fraction of a full turn, -1..1), alphaValue is its opacity in
 * percent (0..100, as the opacity bar gives it; the initial 255 is full as well) and pMaskValue
 * (0..100) keeps it off the person cut out of the photo (portrait mask).
 */
class AtmosphereLayer(var editorView: EditorView, override var bitmap: Bitmap) : Layer() {

    override var layerName: String = "AtmosphereLayer-${++editorView.layerIndex}"
    override var layerType: Int = TYPE_ATMOSPHERE
    override var isShowCopy = false
    override var isShowDelete = false
    override var enableSort = false

    var hueValue = 0f
    var pMaskValue = 0f
    var alphaValue = 255f

    /** The person cut out of the photo, canvas-sized; null when not (yet) available. */
    private var pMaskBitmap: Bitmap? = null

    private val contentPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)
    private val pMaskPaint = Paint(Paint.FILTER_BITMAP_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }
    private val dstRect = RectF()
    private val colorMatrix = ColorMatrix()

    init {
        editorView.layerNames.add(layerName)
        blendMode = BlendUtil.modeToInt(PorterDuff.Mode.SCREEN)
        blendPaint.xfermode = BlendUtil.intToXfermode(blendMode)
    }

    override fun init(): AtmosphereLayer {
        locationRect.set(0f, 0f, editorView.canvasWidth.toFloat(), editorView.canvasHeight.toFloat())
        return this
    }

    fun setBlendMode(mode: PorterDuff.Mode) {
        blendMode = BlendUtil.modeToInt(mode)
        blendPaint.xfermode = BlendUtil.intToXfermode(blendMode)
        editorView.refresh()
    }

    fun updateBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        editorView.refresh()
    }

    fun setPMaskBitmap(bitmap: Bitmap?) {
        pMaskBitmap = bitmap
        editorView.refresh()
    }

    fun setCutBitmap(bitmap: Bitmap?) = setPMaskBitmap(bitmap)

    override fun updateCoordinateSystem(translateX: Float, translateY: Float, scale: Float) {
        init()
    }

    override fun draw(canvas: Canvas) {
        if (isHide) return
        val w = editorView.canvasWidth.toFloat()
        val h = editorView.canvasHeight.toFloat()
        // Centre-crop the material over the canvas.
        val s = maxOf(w / bitmap.width, h / bitmap.height)
        val bw = bitmap.width * s
        val bh = bitmap.height * s
        dstRect.set((w - bw) / 2f, (h - bh) / 2f, (w + bw) / 2f, (h + bh) / 2f)

        colorMatrix.reset()
        if (hueValue != 0f) {
            setHueRotation(colorMatrix, hueValue * 360f)
        }
        contentPaint.colorFilter = ColorMatrixColorFilter(colorMatrix)

        blendPaint.alpha = (alphaValue * 2.55f).toInt().coerceIn(0, 255)
        val count = canvas.saveLayer(0f, 0f, w, h, blendPaint)
        canvas.drawBitmap(bitmap, null, dstRect, contentPaint)
        val person = pMaskBitmap
        if (person != null && pMaskValue > 0f) {
            pMaskPaint.alpha = (pMaskValue * 2.55f).toInt().coerceIn(0, 255)
            canvas.drawBitmap(person, null, RectF(0f, 0f, w, h), pMaskPaint)
        }
        canvas.restoreToCount(count)
    }

    /** Hue rotation by [degrees] in the usual luminance-preserving form. */
    private fun setHueRotation(matrix: ColorMatrix, degrees: Float) {
        val rad = Math.toRadians(degrees.toDouble())
        val c = Math.cos(rad).toFloat()
        val s = Math.sin(rad).toFloat()
        val lr = 0.213f
        val lg = 0.715f
        val lb = 0.072f
        matrix.set(
            floatArrayOf(
                lr + c * (1 - lr) + s * (-lr), lg + c * (-lg) + s * (-lg), lb + c * (-lb) + s * (1 - lb), 0f, 0f,
                lr + c * (-lr) + s * 0.143f, lg + c * (1 - lg) + s * 0.140f, lb + c * (-lb) + s * (-0.283f), 0f, 0f,
                lr + c * (-lr) + s * (-(1 - lr)), lg + c * (-lg) + s * lg, lb + c * (1 - lb) + s * lb, 0f, 0f,
                0f, 0f, 0f, 1f, 0f
            )
        )
    }
}
