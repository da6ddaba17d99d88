/*
 * Draws a frame over the editor canvas in a style chosen by frameType: a plain bitmap stretched
 * over locationRect, a bitmap blended through a SCREEN paint, or a template that composites child
 * PuzzleLayers under a frame bitmap placed in frameRect. Touch handling takes two steps: a detect
 * method picks the topmost PuzzleLayer under the point into selectedPuzzleLayer, then translate,
 * scale and rotateAndScale forward the gesture to that child and repaint. Bitmaps handed to the
 * update methods are recycled by release and resetFrame.
 */
package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.bean.template.TemplateBean
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.data.AddLayerData
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.model.MaskData
import com.sysalor.editor.view.editor.util.EditorUtil
import com.sysalor.editor.view.editor.util.MatrixUtil

class FrameLayer(var editorView: EditorView) : Layer() {
    companion object {
        const val FRAME_TYPE_NONE = 10
        const val FRAME_TYPE_NORMAL = 11
        const val FRAME_TYPE_TEMPLATE = 35
        const val FRAME_TYPE_COLORFUL = 36
    }

    override var layerName: String = "FrameLayer-" + (++editorView.layerIndex)
    override var layerType: Int = TYPE_FRAME
    var frameType = FRAME_TYPE_NONE

    private val paint = Paint()

    private var frameRect = RectF()

    override var locationRect: RectF = RectF(0f, 0f, editorView.canvasWidth.toFloat(), editorView.canvasHeight.toFloat())

    /**
     * Drawn in list order, so the last entry ends up on top; hit tests walk it backwards to reach
     * that topmost child first, and addPuzzle appends, making a new piece the topmost.
     */
    val puzzleLayers = arrayListOf<PuzzleLayer>()

    private var selectedPuzzleLayer: PuzzleLayer? = null

    private val tempPoint = PointF(0f, 0f)

    init {
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SCREEN)

        editorView.layerNames.add(layerName)
    }

    /**
     * Picks the topmost child containing the point and moves it to the end of the list, bringing
     * it to the front. Example: with [A, B, C] and the point inside A and C, C wins and the order
     * stays; inside A only, the list becomes [B, C, A].
     */
    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        selectedPuzzleLayer = null
        for (index in puzzleLayers.size - 1 downTo 0) {
            val puzzleLayer = puzzleLayers[index]
            if (puzzleLayer.detectInLocationRect(x, y)) {
                selectedPuzzleLayer = puzzleLayer
                break
            }
        }
        selectedPuzzleLayer?.apply {
            if (puzzleLayers.isNotEmpty() && puzzleLayers.contains(this)) {
                puzzleLayers.remove(this)
                addPuzzle(this)
            }
        }
        return selectedPuzzleLayer != null
    }

    /**
     * Same top-down search against each child's zoom area, and likewise in detectInRotateRect, but
     * neither reorders the list.
     */
    override fun detectInZoomRect(x: Float, y: Float): Boolean {
        selectedPuzzleLayer = null
        for (index in puzzleLayers.size - 1 downTo 0) {
            val puzzleLayer = puzzleLayers[index]
            if (puzzleLayer.detectInZoomRect(x, y)) {
                selectedPuzzleLayer = puzzleLayer
                break
            }
        }
        return selectedPuzzleLayer != null
    }

    override fun detectInRotateRect(x: Float, y: Float): Boolean {
        selectedPuzzleLayer = null
        for (index in puzzleLayers.size - 1 downTo 0) {
            val puzzleLayer = puzzleLayers[index]
            if (puzzleLayer.detectInRotateRect(x, y)) {
                selectedPuzzleLayer = puzzleLayer
                break
            }
        }
        return selectedPuzzleLayer != null
    }

    override fun detectInControlPoint(x: Float, y: Float): Int {
        tempPoint.set(x, y)
        // The touch is rotated back by the layer's angle about its centre so it can be compared
        // with the unrotated quadrilateral.
        EditorUtil.rotatePoint(tempPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        val controlPointType = quadrilateral.inControlPoint(tempPoint.x, tempPoint.y, editorView.allScale)
        quadrilateral.selectControlPoint(controlPointType)
        return controlPointType
    }

    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        tempPoint.set(x, y)
        EditorUtil.rotatePoint(tempPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return quadrilateral.inQuadrilateral(tempPoint.x, tempPoint.y)
    }

    override fun select() {
        editorView.moveLayerToTop(this)
        isShowLocation = true
    }

    /**
     * Both points are rotated in place, so the caller's PointF objects come back changed; their
     * difference then moves the control point chosen by detectInControlPoint.
     */
    override fun changePerspective(lastPoint: PointF, currentPoint: PointF) {
        val centerX = locationRect.centerX()
        val centerY = locationRect.centerY()
        EditorUtil.rotatePoint(lastPoint, centerX, centerY, -rotateAngle)
        EditorUtil.rotatePoint(currentPoint, centerX, centerY, -rotateAngle)
        quadrilateral.updateSelectControlPoint(currentPoint.x - lastPoint.x, currentPoint.y - lastPoint.y)
    }

    /**
     * Only swaps the bitmap: frameType is left as is and no repaint is asked for, so it shows only
     * once frameType is FRAME_TYPE_NORMAL and the view redraws.
     */
    fun updateFrame(bitmap: Bitmap?) {
        frameBitmap = bitmap
    }

    /**
     * Template frame: the template's picture goes where its image piece sits (its frameRect,
     * scaled from the template's width × height to the canvas), or over the whole canvas when the
     * template gives no piece. Safe to call off the main thread.
     */
    fun updateTemplateFrame(bitmap: Bitmap?, templateBean: TemplateBean?) {
        frameType = FRAME_TYPE_TEMPLATE
        frameBitmap = bitmap
        val canvasWidth = editorView.canvasWidth.toFloat()
        val canvasHeight = editorView.canvasHeight.toFloat()
        val pieceRect = templateBean?.imagePuzzlePieces?.imagePuzzle?.frameRectArray?.getFrameRect()
        // The size checks keep the divisions below from running on a zero width or height.
        if (templateBean != null && pieceRect != null && !pieceRect.isEmpty && templateBean.width > 0 && templateBean.height > 0) {
            // Example: a 1000×2000 template on a 500×1000 canvas gives sx = sy = 0.5, so a piece
            // at (100, 200, 900, 1800) lands at (50, 100, 450, 900).
            val sx = canvasWidth / templateBean.width
            val sy = canvasHeight / templateBean.height
            frameRect.set(pieceRect.left * sx, pieceRect.top * sy, pieceRect.right * sx, pieceRect.bottom * sy)
        } else {
            frameRect.set(0f, 0f, canvasWidth, canvasHeight)
        }
        locationRect.set(0f, 0f, canvasWidth, canvasHeight)
        editorView.refresh()
    }

    /**
     * Like updateFrame, this neither changes frameType nor repaints; the bitmap is drawn only
     * under FRAME_TYPE_COLORFUL.
     */
    fun updateColorfulFrame(bitmap: Bitmap?) {
        colorfulBitmap = bitmap
    }

    private var colorfulBitmap: Bitmap? = null
    private var frameBitmap: Bitmap? = null

    fun updateMask(data: MaskData?) {
        // frameBitmap is replaced before the null check, so passing null clears the frame bitmap
        // while leaving both rects untouched.
        frameBitmap = data?.maskBitmap
        if (data == null) {
            return
        }
        val frameRect = data.frameRect
        if (frameRect != null) {
            this.frameRect.set(frameRect)
            // The mask's rect becomes both the template draw area and the area NORMAL frames
            // stretch into.
            locationRect.set(frameRect)
        }
    }

    override fun draw(canvas: Canvas) {
        if (isHide) {
            return
        }

        when (frameType) {
            FRAME_TYPE_NONE -> {
            }
            FRAME_TYPE_NORMAL -> frameBitmap?.apply {
                canvas.drawBitmap(this, null, locationRect, null)
            }
            FRAME_TYPE_COLORFUL -> colorfulBitmap?.apply {
                canvas.drawBitmap(this, null, locationRect, paint)
            }
            FRAME_TYPE_TEMPLATE -> {
                // The whole template is built in an offscreen layer that is composited back
                // through blendPaint on restore, so that paint acts on the finished result rather
                // than on each piece.
                val saveCount = canvas.saveLayer(null, blendPaint, Canvas.ALL_SAVE_FLAG)

                if (blendMode == Mode_MULTIPLY) {
                    // Under Mode_MULTIPLY a white fill, clipped to the canvas and drawn after
                    // updateMatrix, goes down first in its own nested layer; restoring it also
                    // drops that clip and matrix state.
                    val blendModeClearCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)

                    canvas.clipRect(0, 0, editorView.canvasWidth, editorView.canvasHeight)
                    updateMatrix(canvas)
                    canvas.drawColor(Color.WHITE)

                    canvas.restoreToCount(blendModeClearCount)
                }

                // Children are drawn first and the frame bitmap last, so the frame covers the
                // pieces; this group goes through layerPaint when restored.
                val layerCount = canvas.saveLayer(null, layerPaint, Canvas.ALL_SAVE_FLAG)

                if (puzzleLayers.isNotEmpty()) {
                    for (puzzleLayer in puzzleLayers) {
                        puzzleLayer.draw(canvas)
                    }
                }
                frameBitmap?.let {
                    canvas.drawBitmap(it, null, frameRect, null)
                }

                canvas.restoreToCount(layerCount)

                canvas.restoreToCount(saveCount)
            }
        }
    }

    fun addPuzzle(puzzleLayer: PuzzleLayer) {
        puzzleLayers.add(puzzleLayer)
    }

    /**
     * onSizeChanged does nothing here, so this is what brings locationRect back to the canvas size
     * after it changes.
     */
    fun notifyLocationRectUpdate() {
        this.locationRect.set(0f, 0f, editorView.canvasWidth.toFloat(), editorView.canvasHeight.toFloat())
    }

    /**
     * Gestures act only on the child chosen by the last detect call; with none selected they just
     * repaint.
     */
    override fun translate(lastPoint: PointF, currentPoint: PointF) {
        selectedPuzzleLayer?.translate(lastPoint, currentPoint)
        editorView.refresh()
    }

    override fun rotateAndScale(lastPoint: PointF, currentPoint: PointF, factor: Float) {
        selectedPuzzleLayer?.rotateAndScale(lastPoint, currentPoint, factor)
        editorView.refresh()
    }

    override fun rotateAndScale(lastPoint: PointF, currentPoint: PointF) {
        selectedPuzzleLayer?.rotateAndScale(lastPoint, currentPoint)
        editorView.refresh()
    }

    override fun scale(lastPoint: PointF, currentPoint: PointF) {
        selectedPuzzleLayer?.scale(lastPoint, currentPoint)
        editorView.refresh()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

    }

    /**
     * Mirrors horizontally about the centre of locationRect; flipScale[0] changes sign each call,
     * so two flips return it to its start.
     */
    override fun flip() {
        flipScale[0] = flipScale[0] * -1
        matrix.postScale(-1f, 1f, locationRect.centerX(), locationRect.centerY())
        editorView.refresh()
    }

    override fun release() {
        BitmapUtil.recycle(frameBitmap)
        BitmapUtil.recycle(colorfulBitmap)
    }

    /**
     * Snapshots the shared layer state, flattening the matrix into an array and copying rects and
     * params with set; the selection flags are written as false whatever their current value.
     * frameType, the bitmaps, frameRect and puzzleLayers are not part of the snapshot.
     */
    override fun transform(): LayerData {
        return AddLayerData().apply {
            layerName = this@FrameLayer.layerName
            layerType = this@FrameLayer.layerType

            pickedColor = this@FrameLayer.pickedColor

            isShowLocation = false
            isShowQuadrilateral = false

            blendMode = this@FrameLayer.blendMode

            rotateAngle = this@FrameLayer.rotateAngle
            lastAngle = this@FrameLayer.lastAngle

            perspectiveFlag = this@FrameLayer.perspectiveFlag

            matrix = MatrixUtil.matrixToArray(this@FrameLayer.matrix)

            locationRect.set(this@FrameLayer.locationRect)

            quadrilateral.set(this@FrameLayer.quadrilateral)

            adjustParams.set(this@FrameLayer.adjustParams)
        }
    }

    /**
     * Returns to FRAME_TYPE_NONE and recycles both bitmaps, so a bitmap handed in earlier must not
     * be used elsewhere afterwards; locationRect is left as it was.
     */
    fun resetFrame() {
        frameType = FRAME_TYPE_NONE
        frameRect = RectF()
        puzzleLayers.clear()
        frameBitmap?.recycle()
        frameBitmap = null
        colorfulBitmap?.recycle()
        colorfulBitmap = null
    }
}
