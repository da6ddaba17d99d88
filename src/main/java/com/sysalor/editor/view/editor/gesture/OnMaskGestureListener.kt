/*
 * Turns one-finger drags and taps into edits of the selected layer's mask, or into moves of a
 * shape on that layer. A drag goes to the shape when the layer has one. Otherwise toMask maps the
 * previous and current canvas points into mask pixels, and a round stroke is drawn between them on
 * layer.canvas. A tap in magic-wand mode flood-fills a colour region into the mask. The painted
 * flag is cleared in onDown and set by each stroke, so onUpOrCancel records one undo step per
 * gesture.
 */
package com.sysalor.editor.view.editor.gesture

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.MotionEvent
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.Layer
import kotlin.math.abs

/**
 * Mask editing of the selected layer. In eraser mode (3) the stroke is added to the mask, hiding
 * the layer; in restore mode (4) it is taken out again. Size, feather and alpha come from the
 * view's maskEraser / maskRestore values (size in screen pixels plus 40, as the preview shows).
 * While a shape is on the layer, the drag moves, turns or zooms the shape instead.
 */
class OnMaskGestureListener(editorView: EditorView) : EditorGestureListener(editorView) {

    private val brush = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * Set once a drag has drawn a stroke; shape drags leave it false, so they add no undo step
     * here.
     */
    private var painted = false

    override fun onDown(e: MotionEvent?): Boolean {
        if (!super.onDown(e) || e == null) return false
        painted = false
        val layer = editorView.selectedLayer ?: return true
        if (layer.shapeBitmap != null) {
            // start is the base-class point, read after super.onDown has run, and is handed to
            // selectShapeMask.
            layer.selectShapeMask(start.x, start.y)
        }
        return true
    }

    /** Canvas point -> the layer's mask coordinates (undoing rotation, perspective and matrix). */
    private fun toMask(layer: Layer, p: PointF): PointF? {
        // The forward map takes a mask pixel to the canvas: the layer matrix, then the map from
        // the box corners to the quadrilateral corners, then the rotation about the box centre.
        // Its inverse takes a canvas point back.
        val forward = Matrix()
        val rect = layer.locationRect
        val q = layer.quadrilateral
        val poly = Matrix()
        poly.setPolyToPoly(
            floatArrayOf(rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom), 0,
            floatArrayOf(
                q.leftTopPoint.x, q.leftTopPoint.y, q.rightTopPoint.x, q.rightTopPoint.y,
                q.rightBottomPoint.x, q.rightBottomPoint.y, q.leftBottomPoint.x, q.leftBottomPoint.y
            ), 0, 4
        )
        forward.set(layer.matrix)
        forward.postConcat(poly)
        forward.postRotate(layer.rotateAngle, rect.centerX(), rect.centerY())
        val inverse = Matrix()
        // When the combined map cannot be inverted, null is returned and the callers draw nothing.
        if (!forward.invert(inverse)) return null
        val pts = floatArrayOf(p.x, p.y)
        inverse.mapPoints(pts)
        return PointF(pts[0], pts[1])
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        if (e2 == null || e2.pointerCount > 1) return false
        val layer = editorView.selectedLayer ?: return false
        if (layer.mode == EditorView.MODE_MASK_AUTO_MAGIC_WAND) return false
        val end = canvasPoint(e2)
        if (layer.shapeBitmap != null) {
            val from = PointF(start.x, start.y)
            val to = PointF(end.x, end.y)
            when (layer.mode) {
                Layer.MODE_SHAPE_ROTATE -> layer.rotateAndScaleShape(from, to)
                Layer.MODE_SHAPE_ZOOM -> layer.scaleShape(from, to)
                else -> if (editorView.shapeInLimitArea(layer, from, to)) layer.translateShape(from, to)
            }
            // start follows each event, so every call handles only the step since the previous
            // one.
            start.set(end)
            editorView.refresh()
            return true
        }
        val a = toMask(layer, start)
        val b = toMask(layer, end)
        if (a != null && b != null) {
            val eraser = layer.mode != Layer.MODE_MASK_RESTORE
            val size = if (eraser) editorView.maskEraserSize else editorView.maskRestoreSize
            val feather = if (eraser) editorView.maskEraserFeather else editorView.maskRestoreFeather
            val alpha = if (eraser) editorView.maskEraserAlpha else editorView.maskRestoreAlpha
            // Screen pixels to mask pixels: through the view zoom, then the layer mapping.
            val unit = run {
                // This is the mask distance covered by one screen pixel next to start, since
                // 1/allScale is that pixel in canvas units. Example: with allScale 2 and an
                // unrotated layer drawn at a quarter of its bitmap size, 0.5 canvas units are 2
                // mask pixels. unit is then 2, and a size of 10 gives a (10 + 40) × 2 = 100 pixel
                // stroke.
                val inverse = toMask(layer, PointF(start.x + 1f / editorView.allScale, start.y))
                if (inverse == null) 1f else kotlin.math.hypot(inverse.x - a.x, inverse.y - a.y)
            }
            brush.strokeWidth = (size + 40f) * unit
            brush.alpha = alpha.toInt().coerceIn(0, 255)
            // The blur radius is scaled like the width; a feather of zero or less uses no filter.
            brush.maskFilter = if (feather > 0f) BlurMaskFilter(feather * unit, BlurMaskFilter.Blur.NORMAL) else null
            // The mask hides the layer where it is opaque. The eraser paints onto it normally,
            // while restore cuts the stroke out of it with DST_OUT.
            brush.xfermode = if (eraser) null else PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            layer.canvas.drawLine(a.x, a.y, b.x, b.y, brush)
            painted = true
        }
        // start moves on even when a point could not be mapped, so the next stroke does not join
        // across the gap.
        start.set(end)
        editorView.refresh()
        return true
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        if (e == null) return false
        val layer = editorView.selectedLayer ?: return false
        if (layer.mode != EditorView.MODE_MASK_AUTO_MAGIC_WAND) return false
        val p = toMask(layer, canvasPoint(e)) ?: return false
        // toInt truncates toward zero, so a point such as -0.5 lands on column or row 0 and passes
        // the range check.
        if (magicWand(layer, p.x.toInt(), p.y.toInt())) {
            editorView.addStepItem(editorView.layers, false)
            editorView.refresh()
        }
        return true
    }

    /**
     * Adds to the mask every pixel connected to (x, y) whose colour is within a tolerance of the
     * tapped one (4-neighbour flood fill over the layer bitmap, which shares the mask's size).
     */
    private fun magicWand(layer: Layer, x: Int, y: Int): Boolean {
        // A layer whose bitmap was never set throws here, and the tap is then ignored.
        val bitmap = try {
            layer.bitmap
        } catch (e: UninitializedPropertyAccessException) {
            return false
        }
        val w = bitmap.width
        val h = bitmap.height
        if (x !in 0 until w || y !in 0 until h) return false
        val pixels = IntArray(w * h)
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h)
        val seed = pixels[y * w + x]
        // Each channel, alpha included, must lie within 40 of the seed. A seed of (200, 100, 50,
        // 255) takes (230, 70, 60, 255) but not (245, 100, 50, 255).
        val tolerance = 40
        fun near(c: Int): Boolean =
            abs(Color.red(c) - Color.red(seed)) <= tolerance &&
                    abs(Color.green(c) - Color.green(seed)) <= tolerance &&
                    abs(Color.blue(c) - Color.blue(seed)) <= tolerance &&
                    abs(Color.alpha(c) - Color.alpha(seed)) <= tolerance
        // Zero marks a pixel not yet reached and Color.WHITE a selected one; the array later
        // becomes the bitmap itself.
        val selected = IntArray(w * h)
        val stack = ArrayDeque<Int>()
        stack.addLast(y * w + x)
        // Pixels are marked when pushed, so each enters the stack at most once.
        selected[y * w + x] = Color.WHITE
        while (stack.isNotEmpty()) {
            val i = stack.removeLast()
            val px = i % w
            val py = i / w
            // -1 stands for a neighbour past the bitmap's edge, so rows do not wrap into each
            // other.
            for (n in intArrayOf(if (px > 0) i - 1 else -1, if (px < w - 1) i + 1 else -1, if (py > 0) i - w else -1, if (py < h - 1) i + w else -1)) {
                if (n >= 0 && selected[n] == 0 && near(pixels[n])) {
                    selected[n] = Color.WHITE
                    stack.addLast(n)
                }
            }
        }
        val area = Bitmap.createBitmap(selected, w, h, Bitmap.Config.ARGB_8888)
        // The default source-over paint adds the opaque white to the mask and keeps what was
        // already masked; transparent pixels change nothing.
        layer.canvas.drawBitmap(area, 0f, 0f, null)
        area.recycle()
        return true
    }

    override fun onUpOrCancel(e: MotionEvent?) {
        if (painted) {
            editorView.addStepItem(editorView.layers, false)
            painted = false
        }
        super.onUpOrCancel(e)
    }
}
