/*
 * Shows one picture as a layer clipped to a fixed frame rectangle and cut by a mask bitmap, with a
 * circular indicator whose two handles rotate and zoom it. init fits the picture to cover the
 * frame and sets matrix and locationRect. translate, scale and the two rotateAndScale overloads
 * then change matrix, locationRect, scaleFactor and rotateAngle together, while frameRect stays
 * put. draw renders with those values and also places rotateRect and zoomRect, which the detect
 * methods later hit-test, so handle hits use the positions from the last draw that showed the
 * indicator. release recycles all three bitmaps, so the layer can't be drawn afterwards.
 */
package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF

import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.model.PuzzleData
import com.sysalor.editor.view.editor.util.EditorUtil

import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.atan
import kotlin.math.cos

class PuzzleLayer(
    var editorView: EditorView,
    puzzleData: PuzzleData
) : Layer() {

    final override var layerName: String
    final override var layerType: Int

    final override var sourceBitmap: Bitmap
    final override var bitmap: Bitmap
    final override var maskBitmap: Bitmap

    /**
     * Clip area for the picture and target of the mask; only init reads its size, and the touch
     * methods never move it, so the picture slides and turns inside a fixed frame.
     */
    private var frameRect: RectF

    /**
     * Set by each detect method and required by draw before the indicator circle and handles are
     * shown.
     */
    private var touched = false

    private val strokePaint = Paint()

    /**
     * zoomRect and rotateRect are filled only in draw, in rotated canvas coordinates, and read by
     * the hit tests.
     */
    private val zoomRect = Rect()
    private val rotateRect = Rect()

    private val boundsRect = RectF()
    private val rotateIcon: Bitmap
    private val zoomIcon: Bitmap

    /**
     * Product of every accepted scale step since init, used to grow the indicator circle with the
     * picture; init resets it to 1.
     */
    private var scaleFactor = 1f //总scale

    /**
     * Reused by the hit tests so a touch does not allocate a new point.
     */
    private val touchPoint = PointF(0f, 0f)

    init {
        // The view's counter is incremented before it is read, so each new layer on that view gets
        // a fresh number.
        layerName = "PuzzleLayer-" + ++editorView.layerIndex
        layerType = TYPE_PUZZLE

        sourceBitmap = puzzleData.sourceBitmap
        bitmap = puzzleData.bitmap
        maskBitmap = puzzleData.maskBitmap
        frameRect = puzzleData.frameRect

        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = Color.parseColor("#0095D2")

        rotateIcon = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_rotate)
        zoomIcon = BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_zoom)

    }

    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        touchPoint.set(x, y)
        // Undoes the layer rotation around the centre of locationRect; the containment test below
        // uses the raw x and y against frameRect.
        EditorUtil.rotatePoint(
            touchPoint,
            locationRect.centerX(),
            locationRect.centerY(),
            -rotateAngle
        )
        touched = frameRect.contains(x, y)
        return touched
    }

    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        // With the indicator hidden, no handle exists, so the touch never counts.
        if (!editorView.indicator) {
            return false
        }

        touchPoint.set(x, y)
        // Handles are drawn on a canvas rotated by rotateAngle, so the touch is turned back by the
        // same angle to compare in unrotated space.
        EditorUtil.rotatePoint(
            touchPoint,
            locationRect.centerX(),
            locationRect.centerY(),
            -rotateAngle
        )

        // Hit radius is 40 view pixels turned into canvas units, e.g. allScale 2 gives 20, so the
        // target keeps one screen size at any zoom.
        touched =
            EditorUtil.pointToPoint(touchPoint.x, touchPoint.y, rotateRect.centerX().toFloat(),
                rotateRect.centerY().toFloat()) <= 40 / editorView.allScale
        return touched
    }

    override fun detectInZoomRect(x: Float, y: Float): Boolean {
        if (!editorView.indicator) {
            return false
        }

        touchPoint.set(x, y)
        EditorUtil.rotatePoint(
            touchPoint,
            locationRect.centerX(),
            locationRect.centerY(),
            -rotateAngle
        )

        touched =
            EditorUtil.pointToPoint(touchPoint.x, touchPoint.y, zoomRect.centerX().toFloat(),
                zoomRect.centerY().toFloat()) <= 40 / editorView.allScale
        return touched
    }

    override fun draw(canvas: Canvas) {
        if (isHide) {
            return
        }

        // perspectiveFlag is consumed once and reset to -1, so it only affects the next
        // quadrilateral update.
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1

        val sl = canvas.saveLayer(null, blendPaint, Canvas.ALL_SAVE_FLAG)

        // For the multiply mode, white fills the canvas area inside the outer layer before the
        // picture is drawn on top.
        if (blendMode == Mode_MULTIPLY) {

            val sl = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
            updateMatrix(canvas)

            canvas.drawColor(Color.WHITE)

            canvas.restoreToCount(sl)

        }

        val sl2 = canvas.saveLayer(null, layerPaint, Canvas.ALL_SAVE_FLAG)

        // Clip is set before the rotation, so the frame stays axis-aligned while the picture turns
        // around the centre of locationRect.
        canvas.save()
        canvas.clipRect(frameRect)
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
        canvas.drawBitmap(bitmap, matrix, null)
        canvas.restore()

        canvas.save()
        canvas.clipRect(frameRect)
        // DST_IN keeps the picture only where the mask has alpha; it runs inside the sl2 layer, so
        // only this layer's pixels are cut, not the content below.
        maskPaint.xfermode =
            PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        canvas.drawBitmap(maskBitmap, null, frameRect,
            maskPaint)
        canvas.restore()

        canvas.restoreToCount(sl2)
        canvas.restoreToCount(sl)

        if (editorView.indicator && touched) {

            val save = canvas.save()

            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())

            val x = locationRect.centerX()
            val y = locationRect.centerY()

            // dp sizes are divided by allScale so the indicator keeps the same on-screen size
            // whatever the view zoom.
            val centerR =
                DimenUtil.dp2px(editorView.context,
                    8f) / editorView.allScale
            val chooseR =
                DimenUtil.dp2px(editorView.context,
                    50f) / editorView.allScale
            val strokeWidth =
                DimenUtil.dp2px(editorView.context,
                    5f) / editorView.allScale
            strokePaint.strokeWidth = strokeWidth
            // Outer circle grows with scaleFactor, e.g. 50dp at scaleFactor 1.5 gives a 75dp
            // radius; the centre dot does not scale.
            canvas.drawCircle(x, y, chooseR * scaleFactor, strokePaint)
            strokePaint.strokeWidth = strokeWidth / 2
            canvas.drawCircle(x, y, centerR, strokePaint)

            val padding =
                (DimenUtil.dp2px(editorView.context, 20) / editorView.allScale).toInt()

            // boundsRect is the square around the outer circle; scale reads its height as the
            // circle diameter.
            boundsRect.set(x - chooseR * scaleFactor, y - chooseR * scaleFactor,
                x + chooseR * scaleFactor, y + chooseR * scaleFactor)
            rotateRect.set(0, 0, padding, padding)
            // Rotate handle sits centred on the top-right corner of that square and the zoom
            // handle on the bottom-right corner, each padding units wide.
            rotateRect.offsetTo((x + chooseR * scaleFactor - padding / 2).toInt(),
                (y - chooseR * scaleFactor - padding / 2).toInt())
            zoomRect.set(0, 0, padding, padding)
            zoomRect.offsetTo((x + chooseR * scaleFactor - padding / 2).toInt(),
                (y + chooseR * scaleFactor - padding / 2).toInt())

            canvas.drawBitmap(zoomIcon, null, zoomRect,
                null)
            canvas.drawBitmap(rotateIcon, null, rotateRect,
                null)

            canvas.restoreToCount(save)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Any size change rebuilds the fit from frameRect, dropping earlier moves, scales and
        // scaleFactor.
        init()
    }

    override fun release() {
        BitmapUtil.recycle(sourceBitmap)
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(maskBitmap)
    }

    override fun rotateAndScale(oldPoint: PointF, nowPoint: PointF, scale: Float) {
        var s = scale
        // A step is refused if either side of locationRect would reach 80 view pixels or less in
        // canvas units.
        val minS = 80 / editorView.allScale
        if (!s.isNaN() && locationRect.width() * s > minS && locationRect.height() * s > minS) {
            // The step is kept only when the resulting scaleFactor lies strictly between 0.5 and
            // 5; otherwise s becomes 1 and nothing grows.
            if (scaleFactor * s >= 5f || !(scaleFactor * s < 5.0f) || !(scaleFactor * s > 0.5f)) {
                s = 1f
            }
            scaleFactor *= s
            matrix.postScale(s, s, locationRect.centerX(), locationRect.centerY())
            EditorUtil.scaleRect(locationRect, s)
        } else {
            s = 1f
            matrix.postScale(s, s, locationRect.centerX(), locationRect.centerY())
            scaleFactor *= s
            EditorUtil.scaleRect(locationRect, s)
        }
        //角度
        var x = oldPoint.x - nowPoint.x
        val y = oldPoint.y - nowPoint.y
        // Angle in degrees of the drag segment; atan only spans -90 to 90, so a direction flip can
        // jump far.
        val rotate = (atan(y.toDouble() / x) * 180 / Math.PI).toInt()
        val preRotateAngle = rotateAngle
        // A change of more than 45 degrees from lastAngle is treated as a wrap and replaced by a 5
        // degree step against it, e.g. lastAngle 30 and rotate 80 turn the layer by -5.
        x = if (rotate - lastAngle > 45) {
            -5.0f
        } else {
            if (rotate - lastAngle < -45) {
                5.0f
            } else {
                (rotate - lastAngle).toFloat()
            }
        }
        rotateAngle = preRotateAngle + x
        lastAngle = rotate.toFloat()
        if (rotateAngle < 0) {
            rotateAngle += 360f
        }
        // Snaps to a right angle within 2.5 degrees, e.g. 85.3 + 3 = 88.3 becomes 90, unless the
        // layer sat within 2.5 degrees of one before this step. Negatives were moved up by 360
        // first because % keeps the sign.
        if (EditorUtil.nearRightAngle(preRotateAngle)) {
            // The raw step stays, so the layer can turn away from a right angle.
        } else if (abs(rotateAngle % 360f) <= 2.5f) {
            rotateAngle = 0f
        } else {
            if (abs(rotateAngle % 360f - 90) <= 2.5f) {
                rotateAngle = 90f
            } else if (abs(rotateAngle % 360f - 180) <= 2.5f) {
                rotateAngle = 180f
            } else if (abs(rotateAngle % 360f - 270) <= 2.5f) {
                rotateAngle = 270f
            }
        }
    }

    override fun scale(oldPoint: PointF, nowPoint: PointF) {
        val cx = locationRect.centerX()
        val cy = locationRect.centerY()

        // Both points are rotated in place, so the caller's objects change.
        EditorUtil.rotatePoint(oldPoint, cx, cy,
            -rotateAngle)
        EditorUtil.rotatePoint(nowPoint, cx, cy,
            -rotateAngle)
        var oldLen = EditorUtil.pointToPoint(oldPoint.x, oldPoint.y, cx, cy)
        var nowLen = EditorUtil.pointToPoint(nowPoint.x, nowPoint.y, cx, cy)
        // cos of acos returns retract itself for values up to 1, so newScale equals nowLen divided
        // by oldLen, e.g. 120 / 100 gives 1.2; retract above 1, a touch inside the circle radius,
        // yields NaN.
        val retract = boundsRect.height() / 2 / oldLen
        val r = cos(acos(retract.toDouble()).toFloat()).toFloat() * 2 * nowLen
        val newScale = r / boundsRect.height()
        var s = newScale

        val minS = 80 / editorView.allScale
        // NaN or a result at or below 80 view pixels per side leaves the size as it is.
        if (newScale.isNaN() || boundsRect.width() * newScale <= minS || boundsRect.height() * newScale <= minS) {
            s = 1f
        }
        scaleFactor *= s
        matrix.postScale(s, s, locationRect.centerX(), locationRect.centerY())
        EditorUtil.scaleRect(locationRect, s)
    }

    override fun select() {
        editorView.moveLayerToTop(this)
        isShowLocation = true
    }

    override fun translate(oldPoint: PointF, nowPoint: PointF) {
        // Only matrix and locationRect move; frameRect and the mask stay, so the picture pans
        // under the frame.
        val x = nowPoint.x - oldPoint.x
        val y = nowPoint.y - oldPoint.y
        matrix.postTranslate(x, y)
        locationRect.offset(x, y)
    }

    fun updateBitmap(bitmap: Bitmap) {
        // The matrix is kept, so the new bitmap is drawn with the old scale and offset.
        this.bitmap = bitmap
        editorView.refresh()
    }

    override fun updateCoordinateSystem(oldCanvasWidth: Float, oldCanvasHeight: Float,
        nowCanvasWidth: Float) {
        // Centre is stored as a fraction of the old canvas, e.g. 0.5 keeps the layer centred
        // horizontally on the new canvas.
        val px = locationRect.centerX() / oldCanvasWidth
        val py = locationRect.centerY() / oldCanvasHeight

        val padding =
            DimenUtil.dp2px(editorView.context, toolBoxPadding) / nowCanvasWidth

        var w: Float = locationRect.width() - padding * 2
        var h: Float

        val bitmapWidth = editorView.canvasWidth.toFloat()
        val bitmapHeight = editorView.canvasHeight.toFloat()

        matrix.reset()

        w = w * nowCanvasWidth / editorView.allScale
        // Height follows the bitmap aspect ratio, so the picture is never stretched.
        h = w * this.bitmap.getHeight() / this.bitmap.getWidth()

        val sx = w / this.bitmap.getWidth()
        val sy = h / this.bitmap.getHeight()

        // Matrix is rebuilt as scale from the origin then translate, so the bitmap's top-left
        // lands at x, y.
        matrix.postScale(sx, sy, 0f, 0f)

        val x = bitmapWidth * px - w / 2
        val y = bitmapHeight * py - h / 2

        matrix.postTranslate(x, y)

        val toolBoxPaddingPx = DimenUtil.dp2px(editorView.context, toolBoxPadding) / editorView.allScale
        // locationRect is the picture bounds padded by toolBoxPadding on every side.
        locationRect.set(x - toolBoxPaddingPx, y - toolBoxPaddingPx,
            x + w + toolBoxPaddingPx, y + h + toolBoxPaddingPx)

        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
    }

    override fun init(): PuzzleLayer {

        matrix.reset()
        scaleFactor = 1f

        var w = frameRect.width()
        var h = frameRect.height()

        val currentWidth = bitmap.width.toFloat()
        val currentHeight = bitmap.height.toFloat()

        // the shorter bitmap side is scaled to the longer frame side
        if (w > h) {
            if (currentWidth < currentHeight) {
                h = w / currentWidth * (currentHeight * 1.0f)
            } else {
                val scaledWidth = w / currentHeight * (currentWidth * 1.0f)
                h = w
                w = scaledWidth
            }
        } else {
            if (currentHeight < currentWidth) {
                w = h / currentHeight * (currentWidth * 1.0f)
            } else {
                val scaledHeight = h / currentWidth * (currentHeight * 1.0f)
                w = h
                h = scaledHeight
            }
        }

        // Centring the covering size in the frame, e.g. frame 300 by 200 and bitmap 400 by 100
        // give w 1200 and h 300, so x is the frame left minus 450.
        val x = (frameRect.width() - w) / 2f + frameRect.left
        val y = (frameRect.height() - h) / 2f + frameRect.top
        val scale = w / bitmap.width

        matrix.postTranslate(x, y)
        // Scaling about x, y after the translate keeps the top-left corner fixed; scale is w over
        // bitmap width, 3 in that example.
        matrix.postScale(scale, scale, x, y)

        val toolBoxPaddingPx = DimenUtil.dp2px(editorView.context, toolBoxPadding) / editorView.allScale

        locationRect.set(x - toolBoxPaddingPx, y - toolBoxPaddingPx,
            x + w + toolBoxPaddingPx, y + h + toolBoxPaddingPx)

        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1

        return this
    }

    override fun rotateAndScale(oldPoint: PointF, nowPoint: PointF) {
        val cx = locationRect.centerX()
        val cy = locationRect.centerY()

        EditorUtil.rotatePoint(oldPoint, cx, cy,
            -rotateAngle)
        EditorUtil.rotatePoint(nowPoint, cx, cy,
            -rotateAngle)

        // Angle between centre-to-old and centre-to-new vectors by the law of cosines, with the
        // cross product giving the direction.
        val point = PointF(cx, cy)
        val x1 = oldPoint.x - point.x
        val y1 = oldPoint.y - point.y
        val x2 = nowPoint.x - point.x
        val y2 = nowPoint.y - point.y
        // E.g. old at 100,0 and new at 0,100 from the centre give cab 20000 and cao, cbo 10000, so
        // cos 0 and 90 degrees; type is 10000, positive, so +90.
        val cab = (nowPoint.y - oldPoint.y) * (nowPoint.y - oldPoint.y) +
            (nowPoint.x - oldPoint.x) * (nowPoint.x - oldPoint.x)
        val cao = x1 * x1 + y1 * y1
        val cbo = x2 * x2 + y2 * y2
        val type = x1 * y2 - x2 * y1
        var cosValue = (cao + cbo - cab) / (2 * Math.sqrt(cao.toDouble()) * Math.sqrt(
            cbo.toDouble()))
        // Float rounding can push the ratio just past 1 or -1, where acos returns NaN.
        if (cosValue > 1) {
            cosValue = 1.0
        } else if (cosValue < -1) {
            cosValue = -1.0
        }
        val aob = acos(cosValue)
        val angle = (if (type > 0) { // 说明点oldpoint旋转到点nowpoint是顺时针
            Math.toDegrees(aob)
        } else {
            -Math.toDegrees(aob)
        }).toFloat()

        if (rotateAngle < 0) {
            rotateAngle += 360f
        }
        // Snaps on the angle after this step unless the layer already sits within 2.5 degrees of a
        // right angle; otherwise the raw step is added.
        if (EditorUtil.nearRightAngle(rotateAngle)) {
            rotateAngle += angle
        } else if (abs((rotateAngle + angle) % 360) <= 2.5f) {
            rotateAngle = 0f
        } else {
            if (abs(
                    ((rotateAngle + angle) % 360) - 90) <= 2.5f) {
                rotateAngle = 90f
            } else if (abs(
                    ((rotateAngle + angle) % 360) - 180) <= 2.5f) {
                rotateAngle = 180f
            } else if (abs(
                    ((rotateAngle + angle) % 360) - 270) <= 2.5f) {
                rotateAngle = 270f
            } else {
                rotateAngle += angle
            }
        }
    }
}
