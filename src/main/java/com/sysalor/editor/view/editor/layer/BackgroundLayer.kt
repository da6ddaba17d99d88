/*
 * Holds the editor's base image and draws it at the canvas origin. The bitmap and sourceBitmap
 * setters keep locationRect equal to the current bitmap bounds, and both hit tests map touches
 * into that rect after undoing the layer rotation. draw asks EditorView to resize when the canvas
 * does not match the bitmap. updateSourceBitmap swaps the image and resizes the canvas in one
 * step. transform exports settings only, not pixels, as BackgroundLayerData.
 */
package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.data.BackgroundLayerData
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.util.EditorUtil

class BackgroundLayer(
    var editorView: EditorView,
    bitmap: Bitmap,
    var isBlank: Boolean = false,
) : Layer() {

    /**
     * Reassigning resets locationRect to the new size, so a 1080x720 bitmap gives (0, 0, 1080,
     * 720).
     */
    override var bitmap = bitmap
        set(value) {
            field = value
            this.locationRect = RectF(0f, 0f, value.width.toFloat(), value.height.toFloat())
        }

    /**
     * Starts as a separate mutable ARGB_8888 copy, so drawing into bitmap does not change it.
     */
    override var sourceBitmap: Bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        set(value) {
            field = value
            this.locationRect = RectF(0f, 0f, value.width.toFloat(), value.height.toFloat())
        }

    override var layerName = "BackgroundLayer"
    override var layerType = TYPE_BACKGROUND

    override var locationRect = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())

    override var isShowLocation = false

    override var isShowQuadrilateral = false

    /**
     * Exported by transform and reset to 0 by updateSourceBitmap.
     */
    var blurRadius = 0f

    /**
     * The name is registered with the editor as soon as the layer is built.
     */
    init {
        editorView.layerNames.add(layerName)
    }

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
    }

    override fun init(): BackgroundLayer {
        return this
    }

    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        // Rotating the point by the negative layer angle about the rect centre lets a plain
        // axis-aligned contains check work for a rotated layer.
        tempPoint.set(x, y)
        EditorUtil.rotatePoint(
            tempPoint,
            locationRect.centerX(),
            locationRect.centerY(),
            -rotateAngle
        )

        return locationRect.contains(tempPoint.x, tempPoint.y)
    }

    private val tempPoint = PointF(0f, 0f)
    override fun detectInQuadrilateral(x: Float, y: Float): Boolean {
        tempPoint.set(x, y)
        EditorUtil.rotatePoint(
            tempPoint,
            locationRect.centerX(),
            locationRect.centerY(),
            -rotateAngle
        )

        return locationRect.contains(tempPoint.x, tempPoint.y)
    }

    override fun select() {
    }

    override fun release() {
        BitmapUtil.recycle(sourceBitmap)
        BitmapUtil.recycle(bitmap)
    }

    override fun draw(canvas: Canvas) {
        try {
            val canvasWidth = editorView.canvasWidth
            val canvasHeight = editorView.canvasHeight
            // On a size mismatch this frame draws nothing and only requests the resize. The bitmap
            // appears on a later draw, once the sizes agree.
            if (canvasWidth != bitmap.width || canvasHeight != bitmap.height) {
                editorView.updateCanvasSize(bitmap.width, bitmap.height)
            } else {
                val count = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
                canvas.drawBitmap(bitmap, 0f, 0f, null)
                canvas.restoreToCount(count)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun transform(): LayerData {
        val backgroundLayerData = BackgroundLayerData()
        backgroundLayerData.layerName = layerName
        backgroundLayerData.layerType = layerType
        backgroundLayerData.pickedColor = pickedColor
        backgroundLayerData.blurRadius = blurRadius
        backgroundLayerData.adjustParams.set(adjustParams)
        return backgroundLayerData
    }

    fun updateBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        editorView.refresh()
    }

    /**
     * Sets bitmap to the passed instance and sourceBitmap to a fresh copy. It then hands the same
     * instance to EditorView and resizes the canvas to match it.
     */
    fun updateSourceBitmap(sourceBitmap: Bitmap, blank: Boolean = false) {
        this.isBlank = blank
        this.blurRadius = 0f
        this.bitmap = sourceBitmap
        this.sourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
        editorView.bitmap = sourceBitmap
        editorView.updateCanvasSize(sourceBitmap.width, sourceBitmap.height)
    }
}
