package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.util.EditorUtil

/**
 * Photo mask: the photo shows through a shape (the opaque part of [bitmap]); the rest of the
 * canvas is covered with bgColor or, when set, the tiled patternBitmap. reverse() swaps the two
 * sides. The shape can be moved and scaled; setLayerAlpha sets the cover's opacity.
 */
class ShapeLayer(var editorView: EditorView, override var bitmap: Bitmap) : Layer() {

    override var layerName: String = "ShapeLayer-${++editorView.layerIndex}"
    override var layerType: Int = TYPE_SHAPE
    override var isShowCopy = false
    override var isShowDelete = false
    override var enableSort = false

    var bgColor = Color.WHITE
    var patternBitmap: Bitmap? = null

    private val coverPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val holePaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    init {
        editorView.layerNames.add(layerName)
    }

    /** The shape is fitted inside the canvas (80% of it) and centred. */
    override fun init(): ShapeLayer {
        val w = editorView.canvasWidth.toFloat()
        val h = editorView.canvasHeight.toFloat()
        val s = minOf(w / bitmap.width, h / bitmap.height) * 0.8f
        val bw = bitmap.width * s
        val bh = bitmap.height * s
        matrix.reset()
        matrix.postScale(s, s)
        matrix.postTranslate((w - bw) / 2f, (h - bh) / 2f)
        locationRect.set((w - bw) / 2f, (h - bh) / 2f, (w + bw) / 2f, (h + bh) / 2f)
        return this
    }

    /** A new shape takes the place and size of the old one. */
    fun updateBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        val s = minOf(locationRect.width() / bitmap.width, locationRect.height() / bitmap.height)
        val bw = bitmap.width * s
        val bh = bitmap.height * s
        matrix.reset()
        matrix.postScale(s, s)
        matrix.postTranslate(locationRect.centerX() - bw / 2f, locationRect.centerY() - bh / 2f)
        locationRect.set(locationRect.centerX() - bw / 2f, locationRect.centerY() - bh / 2f,
            locationRect.centerX() + bw / 2f, locationRect.centerY() + bh / 2f)
        editorView.refresh()
    }

    fun reverse() {
        isReverse = !isReverse
        editorView.refresh()
    }

    fun setLayerAlpha(alpha: Int) {
        layerPaint.alpha = alpha.coerceIn(0, 255)
    }

    override fun detectInLocationRect(x: Float, y: Float): Boolean = locationRect.contains(x, y)

    override fun translate(start: PointF, end: PointF) {
        val dx = end.x - start.x
        val dy = end.y - start.y
        matrix.postTranslate(dx, dy)
        locationRect.offset(dx, dy)
    }

    /** The bottom right corner is the scale handle. */
    override fun detectInZoomRect(x: Float, y: Float): Boolean =
        EditorUtil.pointToPoint(x, y, locationRect.right, locationRect.bottom) <= 40 / editorView.allScale

    /** A drag on the handle scales about the centre as the handle's distance from it changes. */
    override fun scale(start: PointF, end: PointF) {
        val cx = locationRect.centerX()
        val cy = locationRect.centerY()
        rotateAndScale(start, end, EditorUtil.pointToPoint(end.x, end.y, cx, cy) / EditorUtil.pointToPoint(start.x, start.y, cx, cy))
    }

    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        if (scale.isNaN() || locationRect.width() * scale < 20f) return
        matrix.postScale(scale, scale, locationRect.centerX(), locationRect.centerY())
        EditorUtil.scaleRect(locationRect, scale)
    }

    override fun draw(canvas: Canvas) {
        if (isHide) return
        val w = editorView.canvasWidth.toFloat()
        val h = editorView.canvasHeight.toFloat()
        val count = canvas.saveLayer(0f, 0f, w, h, layerPaint)
        val pattern = patternBitmap
        if (pattern != null && !pattern.isRecycled) {
            coverPaint.shader = BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        } else {
            coverPaint.shader = null
            coverPaint.color = bgColor
        }
        if (isReverse) {
            // Reversed: the cover only inside the shape.
            canvas.drawBitmap(bitmap, matrix, holePaint.apply { xfermode = null })
            coverPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawRect(0f, 0f, w, h, coverPaint)
        } else {
            // Normal: the shape is cut out of the cover.
            coverPaint.xfermode = null
            canvas.drawRect(0f, 0f, w, h, coverPaint)
            holePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            canvas.drawBitmap(bitmap, matrix, holePaint)
        }
        canvas.restoreToCount(count)
    }
}
