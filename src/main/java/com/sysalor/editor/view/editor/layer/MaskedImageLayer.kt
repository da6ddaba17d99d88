package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.util.BlendUtil
import com.sysalor.editor.view.editor.util.EditorUtil
import com.sysalor.editor.view.editor.util.MatrixUtil
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Movable image layer with an erase mask, shared by AddLayer and StickerLayer.
 *
 * The mask has the size of [bitmap] and is drawn in bitmap coordinates: opaque mask pixels hide
 * the image (maskPaint is DST_OUT). [canvas] draws into the mask. [sourceBitmap] keeps the image
 * before adjustments, [bitmap] is what is shown. In perspective mode only the quadrilateral is
 * shown and dragged; otherwise the location box with its corner handles.
 */
abstract class MaskedImageLayer(var editorView: EditorView, bitmap: Bitmap) : Layer() {

    override var bitmap: Bitmap = bitmap
    override var sourceBitmap: Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
    override var maskBitmap: Bitmap = newMask(bitmap)

    /** True while the subclass's perspective function is active. */
    protected abstract val isPerspective: Boolean

    /** Part of the canvas width the image takes after init(). */
    protected open val initWidthRatio = 1f / 3f

    override var blendMode: Int = -1
        set(value) {
            field = value
            blendPaint.xfermode = BlendUtil.intToXfermode(value)
            editorView.refresh()
        }

    /** Mask eraser (3) or restore (4); listeners hear every change. */
    override var mode: Int = MODE_MASK_ERASER
        set(value) {
            field = value
            onModeChangedListener?.invoke(value)
        }

    override var isShowQuadrilateral = false
        set(value) {
            if (isPerspective) {
                isShowLocation = false
                field = value
            } else {
                field = false
            }
        }

    override var isShowLocation = false
        set(value) {
            if (isPerspective) {
                field = false
            } else {
                isShowQuadrilateral = false
                field = value
            }
        }

    /** After a function change: the quadrilateral in perspective mode, else the location box. */
    protected fun showPerspective(on: Boolean) {
        isShowQuadrilateral = on
        isShowLocation = !on
        editorView.refresh()
    }

    private val closeBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_close)
    private val flipBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_flip)
    private val rotateBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_rotate)
    private val zoomBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_zoom)

    private val leftTopRect = Rect()
    private val leftBottomRect = Rect()
    private val rightTopRect = Rect()
    private val rightBottomRect = Rect()
    private val tempPoint = PointF()

    init {
        canvas.setBitmap(maskBitmap)
    }

    private fun newMask(source: Bitmap): Bitmap =
        Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)

    /**
     * Centres the image on the canvas at [initWidthRatio] of the canvas width, keeping its aspect.
     */
    override fun init(): Layer {
        val canvasWidth = editorView.canvasWidth.toFloat()
        val canvasHeight = editorView.canvasHeight.toFloat()
        var w = canvasWidth * initWidthRatio
        var h = w / bitmap.width * bitmap.height
        val maxHeight = canvasHeight * minOf(1f, initWidthRatio * 2)
        if (h > maxHeight && h > 0f) {
            val f = maxHeight / h
            w *= f
            h *= f
        }
        place((canvasWidth - w) / 2f, (canvasHeight - h) / 2f, w, h)
        return this
    }

    /** Puts the image at (x, y) with size w×h and resets rotation, flip and perspective. */
    protected fun place(x: Float, y: Float, w: Float, h: Float) {
        matrix.reset()
        matrix.postScale(w / bitmap.width, h / bitmap.height)
        matrix.postTranslate(x, y)
        locationRect.set(x, y, x + w, y + h)
        rotateAngle = 0f
        flipScale = floatArrayOf(1f, 1f)
        quadrilateral = Quadrilateral()
        quadrilateral.set(0, locationRect)
    }

    override fun select() {
        editorView.moveLayerToTop(this)
        isShowLocation = true
    }

    // region bitmaps
    /** Replaces the shown image only; the source and the mask stay. */
    open fun updateBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        editorView.refresh()
    }

    /**
     * Replaces the source image (after a filter or crop). The shown image becomes the new source;
     * a mask of another size is started again empty, and the image keeps its place and width.
     */
    open fun updateSourceBitmap(bitmap: Bitmap) {
        val oldWidth = this.bitmap.width.toFloat()
        this.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        this.bitmap = bitmap
        if (maskBitmap.width != bitmap.width || maskBitmap.height != bitmap.height) {
            maskBitmap = newMask(bitmap)
            canvas.setBitmap(maskBitmap)
            // Keep the on-screen width: scale the old mapping by the size change.
            val f = oldWidth / bitmap.width
            matrix.preScale(f, f)
            val h = locationRect.width() / bitmap.width * bitmap.height
            locationRect.bottom = locationRect.top + h
            quadrilateral = Quadrilateral()
            quadrilateral.set(0, locationRect)
        }
        editorView.refresh()
    }
    // endregion

    // region geometry
    override fun translate(start: PointF, end: PointF) {
        val dx = end.x - start.x
        val dy = end.y - start.y
        matrix.postTranslate(dx, dy)
        locationRect.offset(dx, dy)
        quadrilateral.offset(dx, dy)
    }

    /** Turns and scales about the box centre by the change of the drag vector from it. */
    override fun rotateAndScale(start: PointF, end: PointF) {
        val cx = locationRect.centerX()
        val cy = locationRect.centerY()
        val startAngle = Math.toDegrees(atan2((start.y - cy).toDouble(), (start.x - cx).toDouble()))
        val endAngle = Math.toDegrees(atan2((end.y - cy).toDouble(), (end.x - cx).toDouble()))
        rotateAngle += (endAngle - startAngle).toFloat()
        val startDistance = hypot(start.x - cx, start.y - cy)
        val endDistance = hypot(end.x - cx, end.y - cy)
        if (startDistance > 0f) {
            rotateAndScale(start, end, endDistance / startDistance)
        }
    }

    override fun rotateAndScale(start: PointF, end: PointF, scale: Float) {
        val p = 80 / editorView.allScale
        if (scale.isNaN() || locationRect.width() * scale <= p || locationRect.height() * scale <= p) {
            return
        }
        val cx = locationRect.centerX()
        val cy = locationRect.centerY()
        matrix.postScale(scale, scale, cx, cy)
        EditorUtil.scaleRect(locationRect, scale)
        quadrilateral.set(locationRect)
    }

    override fun scale(start: PointF, end: PointF) {
        val cx = locationRect.centerX()
        val cy = locationRect.centerY()
        val startDistance = hypot(start.x - cx, start.y - cy)
        if (startDistance > 0f) {
            rotateAndScale(start, end, hypot(end.x - cx, end.y - cy) / startDistance)
        }
    }

    open fun rotate(angle: Float) {
        rotateAngle = (rotateAngle + angle) % 360f
        editorView.refresh()
    }

    override fun flip() {
        flip(-1f, 1f)
    }

    /** Mirrors about the box centre; (-1, 1) is horizontal, (1, -1) vertical. */
    open fun flip(x: Float, y: Float) {
        flipScale[0] *= x
        flipScale[1] *= y
        matrix.postScale(x, y, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    override fun changePerspective(start: PointF, end: PointF) {
        val x = locationRect.centerX()
        val y = locationRect.centerY()
        EditorUtil.rotatePoint(start, x, y, -rotateAngle)
        EditorUtil.rotatePoint(end, x, y, -rotateAngle)
        quadrilateral.updateSelectControlPoint(end.x - start.x, end.y - start.y)
    }
    // endregion

    // region shape
    /** A picked shape is placed in the middle of the layer at half its width. */
    override fun setShapeMask(bitmap: Bitmap?) {
        shapeBitmap = bitmap
        if (bitmap == null) return
        val w = locationRect.width() / 2f
        val h = w / bitmap.width * bitmap.height
        val left = locationRect.centerX() - w / 2f
        val top = locationRect.centerY() - h / 2f
        shapeMatrix.reset()
        shapeMatrix.postScale(w / bitmap.width, h / bitmap.height)
        shapeMatrix.postTranslate(left, top)
        shapeRect.set(left, top, left + w, top + h)
        shapeRotateAngle = 0f
    }

    override fun translateShape(start: PointF, end: PointF) {
        val dx = end.x - start.x
        val dy = end.y - start.y
        shapeMatrix.postTranslate(dx, dy)
        shapeRect.offset(dx, dy)
    }

    override fun scaleShape(start: PointF, end: PointF) {
        val cx = shapeRect.centerX()
        val cy = shapeRect.centerY()
        val startDistance = hypot(start.x - cx, start.y - cy)
        if (startDistance <= 0f) return
        val scale = hypot(end.x - cx, end.y - cy) / startDistance
        if (scale.isNaN() || shapeRect.width() * scale < 20f / editorView.allScale) return
        shapeMatrix.postScale(scale, scale, cx, cy)
        EditorUtil.scaleRect(shapeRect, scale)
    }

    override fun rotateAndScaleShape(start: PointF, end: PointF) {
        val cx = shapeRect.centerX()
        val cy = shapeRect.centerY()
        val startAngle = Math.toDegrees(atan2((start.y - cy).toDouble(), (start.x - cx).toDouble()))
        val endAngle = Math.toDegrees(atan2((end.y - cy).toDouble(), (end.x - cx).toDouble()))
        shapeRotateAngle += (endAngle - startAngle).toFloat()
        scaleShape(start, end)
    }

    override fun detectInShapeRect(x: Float, y: Float): Boolean {
        if (shapeBitmap == null) return false
        tempPoint.set(x, y)
        EditorUtil.rotatePoint(tempPoint, shapeRect.centerX(), shapeRect.centerY(), -shapeRotateAngle)
        return shapeRect.contains(tempPoint.x, tempPoint.y)
    }
    // endregion

    // region hit tests
    private fun unrotate(x: Float, y: Float): PointF {
        tempPoint.set(x, y)
        EditorUtil.rotatePoint(tempPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return tempPoint
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        val p = unrotate(x, y)
        return quadrilateral.inQuadrilateral(p.x, p.y)
    }

    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        val p = unrotate(x, y)
        return quadrilateral.inQuadrilateral(p.x, p.y)
    }

    override fun detectInControlPoint(x: Float, y: Float): Int {
        val p = unrotate(x, y)
        val point = quadrilateral.inControlPoint(p.x, p.y, editorView.allScale)
        quadrilateral.selectControlPoint(point)
        return point
    }

    private fun inHandle(x: Float, y: Float, hx: Float, hy: Float): Boolean {
        if (!isShowLocation) return false
        val p = unrotate(x, y)
        return EditorUtil.pointToPoint(p.x, p.y, hx, hy) <= 40 / editorView.allScale
    }

    override fun detectInDeleteRect(x: Float, y: Float): Boolean =
        isShowDelete && inHandle(x, y, quadrilateral.leftTopPoint.x, quadrilateral.leftTopPoint.y)

    override fun detectInFlipRect(x: Float, y: Float): Boolean =
        inHandle(x, y, quadrilateral.leftBottomPoint.x, quadrilateral.leftBottomPoint.y)

    override fun detectInRotateRect(x: Float, y: Float): Boolean =
        inHandle(x, y, quadrilateral.rightTopPoint.x, quadrilateral.rightTopPoint.y)

    override fun detectInZoomRect(x: Float, y: Float): Boolean =
        inHandle(x, y, quadrilateral.rightBottomPoint.x, quadrilateral.rightBottomPoint.y)
    // endregion

    override fun draw(canvas: Canvas) {
        if (isHide) return
        // The blend paint composites the whole layer (image minus mask) onto what is below it.
        val blendCount = canvas.saveLayer(null, blendPaint)
        canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
        val imageCount = canvas.save()
        canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
        updateMatrix(canvas)
        canvas.concat(matrix)
        canvas.drawBitmap(bitmap, 0f, 0f, layerPaint)
        canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint)
        canvas.restoreToCount(imageCount)
        // A shape taken out of the mask (maskToShape) hides the image the same way while it is
        // moved; shapeToMask later writes it back into the mask.
        shapeBitmap?.let {
            val shapeCount = canvas.save()
            canvas.rotate(shapeRotateAngle, shapeRect.centerX(), shapeRect.centerY())
            canvas.drawBitmap(it, shapeMatrix, shapePaint)
            canvas.restoreToCount(shapeCount)
        }
        // Multiply leaves no alpha where nothing is drawn, so white goes under the layer (as FrameLayer does).
        if (blendMode == Mode_MULTIPLY) canvas.drawColor(Color.WHITE, PorterDuff.Mode.DST_OVER)
        canvas.restoreToCount(blendCount)

        if (isShowQuadrilateral) {
            val count = canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            quadrilateral.draw(canvas, editorView.allScale)
            canvas.restoreToCount(count)
        }
        if (isShowLocation) {
            val count = canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            updateMatrix(canvas)
            locationPaint.strokeWidth = DimenUtil.dp2px(editorView.context, 1f) / editorView.allScale
            canvas.drawRect(locationRect, locationPaint)
            canvas.restoreToCount(count)

            val handleCount = canvas.save()
            canvas.rotate(rotateAngle, locationRect.centerX(), locationRect.centerY())
            val size = (DimenUtil.dp2px(editorView.context, 20) / editorView.allScale).toInt()
            val half = size / 2f
            fun placeHandle(rect: Rect, p: PointF) {
                rect.set(0, 0, size, size)
                rect.offsetTo((p.x - half).toInt(), (p.y - half).toInt())
            }
            placeHandle(leftTopRect, quadrilateral.leftTopPoint)
            placeHandle(leftBottomRect, quadrilateral.leftBottomPoint)
            placeHandle(rightTopRect, quadrilateral.rightTopPoint)
            placeHandle(rightBottomRect, quadrilateral.rightBottomPoint)
            if (isShowDelete) canvas.drawBitmap(closeBitmap, null, leftTopRect, null)
            canvas.drawBitmap(flipBitmap, null, leftBottomRect, null)
            canvas.drawBitmap(rotateBitmap, null, rightTopRect, null)
            canvas.drawBitmap(zoomBitmap, null, rightBottomRect, null)
            canvas.restoreToCount(handleCount)
        }
    }

    /** Keeps only the cut-out subject [bitmap] (image-sized or scaled to it) visible. */
    override fun auto(bitmap: Bitmap) {
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC)
        val cut = Paint(Paint.FILTER_BITMAP_FLAG).apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT) }
        canvas.drawBitmap(bitmap, null, RectF(0f, 0f, maskBitmap.width.toFloat(), maskBitmap.height.toFloat()), cut)
        editorView.refresh()
    }

    /** Empties the mask, showing the whole image again. */
    fun clearMask() {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
    }

    /** Copies the shared state into [data]; bitmap paths are filled in by the caller. */
    protected fun fill(data: LayerData): LayerData {
        data.layerName = layerName
        data.layerType = layerType
        data.pickedColor = pickedColor
        data.blendMode = blendMode
        data.rotateAngle = rotateAngle
        data.lastAngle = lastAngle
        data.flipScale = floatArrayOf(flipScale[0], flipScale[1])
        data.perspectiveFlag = perspectiveFlag
        data.matrix = MatrixUtil.matrixToArray(matrix)
        data.locationRect.set(locationRect)
        data.quadrilateral.set(quadrilateral)
        data.enableSort = enableSort
        return data
    }

    /** Restores what [fill] saved; the caller has already set the bitmaps. */
    fun restore(data: LayerData, mask: Bitmap?) {
        layerName = data.layerName
        pickedColor = data.pickedColor
        blendMode = data.blendMode
        rotateAngle = data.rotateAngle
        lastAngle = data.lastAngle
        flipScale = floatArrayOf(data.flipScale[0], data.flipScale[1])
        perspectiveFlag = data.perspectiveFlag
        matrix.set(MatrixUtil.arrayToMatrix(data.matrix))
        locationRect.set(data.locationRect)
        quadrilateral.set(data.quadrilateral)
        enableSort = data.enableSort
        if (mask != null) {
            clearMask()
            canvas.drawBitmap(mask, 0f, 0f, null)
        }
    }

    override fun release() {
        if (!maskBitmap.isRecycled) maskBitmap.recycle()
    }
}
