/*
 * Draws graffiti strokes into a graffiti layer's bitmap. Each one-finger scroll draws the segment
 * from the previous canvas point to the new one, using the layer's mode. Line, light, mosaic and
 * eraser modes draw the segment as a line. Dot, pattern and text modes place stamps at a fixed
 * spacing and carry leftover distance across segments. One shared Paint is reset before each draw.
 * When a stroke has drawn anything, lifting the finger adds a history step before the base up
 * handling runs.
 */
package com.sysalor.editor.view.editor.gesture

import android.graphics.BitmapShader
import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.view.MotionEvent
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.GraffitiLayer
import com.sysalor.editor.view.editor.layer.Layer
import kotlin.math.hypot

/**
 * Graffiti: one finger draws onto the graffiti layer's bitmap with the layer's current brush
 * (line, dots, pattern stamps, light, eraser, text along the stroke or mosaic).
 */
class OnGraffitiGestureListener(editorView: EditorView) : EditorGestureListener(editorView) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /** Stroke length not yet used by the stamping brushes. */
    private var pending = 0f
    /**
     * onDown does not reset these cycling indexes, so a new stroke continues the pattern and text
     * cycle from where the last one stopped.
     */
    private var stampIndex = 0
    private var textIndex = 0
    private var drawn = false

    /**
     * This is the selected layer when it is a graffiti layer, otherwise the first graffiti layer
     * in the list; with neither, scrolls draw nothing.
     */
    private val graffitiLayer: GraffitiLayer?
        get() = editorView.selectedLayer as? GraffitiLayer
            ?: editorView.layers.firstOrNull { it is GraffitiLayer } as? GraffitiLayer

    override fun onDown(e: MotionEvent?): Boolean {
        if (!super.onDown(e)) return false
        // MAX_VALUE marks a new stroke, so stamp places its first stamp right at the touch-down
        // point.
        pending = Float.MAX_VALUE
        drawn = false
        return true
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        if (e2 == null || e2.pointerCount > 1) return false
        val layer = graffitiLayer ?: return false
        val end = canvasPoint(e2)
        drawSegment(layer, start.x, start.y, end.x, end.y)
        drawn = true
        start.set(end)
        editorView.refresh()
        return true
    }

    private fun strokePaint(width: Float): Paint = paint.apply {
        // reset drops the xfermode, shader, mask filter and colour left by the previous mode.
        reset()
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = width
    }

    private fun drawSegment(layer: GraffitiLayer, x0: Float, y0: Float, x1: Float, y1: Float) {
        val canvas = layer.canvas
        val size = layer.brushSize
        when (layer.mode) {
            Layer.MODE_GRAFFITI_BRUSH_ERASER -> {
                // CLEAR makes the covered pixels transparent, using eraserSize instead of
                // brushSize.
                strokePaint(layer.eraserSize).xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                canvas.drawLine(x0, y0, x1, y1, paint)
            }
            Layer.MODE_GRAFFITI_BRUSH_LIGHT -> {
                strokePaint(size).apply {
                    color = layer.shadowColor
                    maskFilter = BlurMaskFilter(size / 2f, BlurMaskFilter.Blur.NORMAL)
                }
                // A blurred wide line in the shadow colour comes first, then a core a third as
                // wide in the line colour; size 30 gives blur radius 15 and a 10-pixel core.
                canvas.drawLine(x0, y0, x1, y1, paint)
                strokePaint(size / 3f).color = layer.lineColor
                canvas.drawLine(x0, y0, x1, y1, paint)
            }
            Layer.MODE_GRAFFITI_BRUSH_MOSAIC_0, Layer.MODE_GRAFFITI_BRUSH_MOSAIC_1 -> {
                // Only the first pattern is used, tiled; with no pattern the segment is skipped.
                val pattern = layer.patterns.firstOrNull() ?: return
                strokePaint(size).shader = BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                canvas.drawLine(x0, y0, x1, y1, paint)
            }
            Layer.MODE_GRAFFITI_BRUSH_DOTS, Layer.MODE_GRAFFITI_BRUSH_PATTERN, Layer.MODE_GRAFFITI_BRUSH_TEXT ->
                stamp(layer, x0, y0, x1, y1)
            else -> {
                strokePaint(size).color = layer.lineColor
                canvas.drawLine(x0, y0, x1, y1, paint)
            }
        }
    }

    /** Puts one stamp each brush step along the segment (the first at the touch-down point). */
    private fun stamp(layer: GraffitiLayer, x0: Float, y0: Float, x1: Float, y1: Float) {
        val size = layer.brushSize
        val step = when (layer.mode) {
            Layer.MODE_GRAFFITI_BRUSH_TEXT -> size + layer.lineSpace
            Layer.MODE_GRAFFITI_BRUSH_DOTS -> size * 1.5f
            else -> size
        }.coerceAtLeast(1f)
        val length = hypot(x1 - x0, y1 - y0)
        // pending is the distance travelled since the last stamp. With step 10, a first segment 25
        // long stamps at 0, 10 and 20 and leaves pending at 5, so the next segment stamps 5 along
        // it.
        var d = if (pending == Float.MAX_VALUE) 0f else step - pending
        while (d <= length) {
            val t = if (length == 0f) 0f else d / length
            stampAt(layer, x0 + (x1 - x0) * t, y0 + (y1 - y0) * t)
            d += step
        }
        pending = length - (d - step)
    }

    private fun stampAt(layer: GraffitiLayer, x: Float, y: Float) {
        val canvas = layer.canvas
        val size = layer.brushSize
        paint.reset()
        paint.isAntiAlias = true
        when (layer.mode) {
            Layer.MODE_GRAFFITI_BRUSH_DOTS -> {
                paint.color = layer.lineColor
                canvas.drawCircle(x, y, size / 2f, paint)
            }
            Layer.MODE_GRAFFITI_BRUSH_PATTERN -> {
                if (layer.patterns.isEmpty()) return
                val bitmap = layer.patterns[stampIndex++ % layer.patterns.size]
                // The height keeps the pattern's aspect ratio: size 40 on a 20x30 bitmap gives 60.
                val h = size / bitmap.width * bitmap.height
                canvas.drawBitmap(bitmap, null, RectF(x - size / 2f, y - h / 2f, x + size / 2f, y + h / 2f), paint)
            }
            Layer.MODE_GRAFFITI_BRUSH_TEXT -> {
                val text = layer.text
                if (text.isEmpty()) return
                paint.textSize = size
                paint.typeface = layer.textTypeface
                paint.color = layer.textColor
                paint.textAlign = Paint.Align.CENTER
                // The shadow is set only when its colour is not fully transparent.
                if (Color.alpha(layer.textShadowColor) != 0) {
                    paint.setShadowLayer(layer.textShadowRadius, layer.textShadowX, layer.textShadowY, layer.textShadowColor)
                }
                val c = text[textIndex++ % text.length].toString()
                // The baseline sits a third of the text size below the point.
                canvas.drawText(c, x, y + size / 3f, paint)
            }
        }
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        if (drawn) {
            // A step is recorded only for strokes that drew, so a touch that drew nothing adds
            // none.
            editorView.addStepItem(editorView.layers, false)
            drawn = false
        }
        super.onUpOrCancel(e)
    }
}
