package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.RectF
import com.sysalor.common.util.DimenUtil
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.layer.data.WatermarkLayerData

/**
 * The watermark in the bottom-right corner of the canvas. It cannot be moved or copied; while
 * isShowDelete is on, a close mark is drawn on it, and a tap on the mark or the watermark asks
 * the editor to remove it (EditorView.onWatermarkClickListener).
 */
class WatermarkLayer(var editorView: EditorView, override var bitmap: Bitmap) : Layer() {

    override var layerName: String = "WatermarkLayer"
    override var layerType: Int = TYPE_WATERMARK
    override var isShowCopy = false
    override var enableSort = false

    private val closeBitmap: Bitmap =
        BitmapFactory.decodeResource(editorView.context.resources, R.mipmap.e_ic_layer_close)
    private val deleteRect = RectF()

    init {
        editorView.layerNames.add(layerName)
    }

    /**
     * The watermark takes a quarter of the shorter canvas side in width, keeps its aspect and
     * sits 2% of that side away from the right and bottom edges.
     */
    override fun init(): WatermarkLayer {
        val canvasWidth = editorView.canvasWidth.toFloat()
        val canvasHeight = editorView.canvasHeight.toFloat()
        val side = minOf(canvasWidth, canvasHeight)
        val w = side / 4f
        val h = if (bitmap.width > 0) w / bitmap.width * bitmap.height else w
        val margin = side * 0.02f
        locationRect.set(canvasWidth - margin - w, canvasHeight - margin - h, canvasWidth - margin, canvasHeight - margin)
        return this
    }

    override fun updateCoordinateSystem(translateX: Float, translateY: Float, scale: Float) {
        init()
    }

    override fun draw(canvas: Canvas) {
        if (isHide) return
        canvas.drawBitmap(bitmap, null, locationRect, layerPaint)
        if (isShowDelete) {
            val size = DimenUtil.dp2px(editorView.context, 16f) / editorView.allScale
            deleteRect.set(locationRect.right - size / 2f, locationRect.top - size / 2f,
                locationRect.right + size / 2f, locationRect.top + size / 2f)
            canvas.drawBitmap(closeBitmap, null, deleteRect, null)
        }
    }

    override fun detectInDeleteWatermarkRect(x: Float, y: Float): Boolean =
        isShowDelete && (deleteRect.contains(x, y) || locationRect.contains(x, y))

    override fun transform(): LayerData {
        val data = WatermarkLayerData()
        data.layerName = layerName
        data.layerType = layerType
        data.locationRect.set(locationRect)
        data.isShowDelete = isShowDelete
        return data
    }
}
