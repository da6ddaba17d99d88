/*
 * Holds a drawing bitmap, bound to the inherited canvas at construction, plus a same-sized
 * maskBitmap that starts fully transparent. draw composites the two according to graffitiMode
 * inside an isolated layer, showing the bitmap alone or combined with maskBitmap through
 * maskPaint's xfermode in one of two orders. release recycles both bitmaps.
 */
package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Typeface
import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.util.BlendUtil
import com.sysalor.editor.view.editor.util.EditorUtil
import java.util.LinkedList

class GraffitiLayer(var editorView: EditorView, override var bitmap: Bitmap) : Layer() {
    companion object {
        const val GRAFFITI_MODE_ALL = 0 //全部涂鸦
        const val GRAFFITI_MODE_BG = 1 //背景涂鸦
        const val GRAFFITI_MODE_FG = 2 //前景涂鸦
    }

    override var maskBitmap: Bitmap = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)

    override var layerName: String = "GraffitiLayer"
    override var layerType = TYPE_GRAFFITI

    override var mode: Int = 9
    override var locationRect: RectF = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())

    override var isShowLocation: Boolean = false
    override var isShowQuadrilateral: Boolean = false

    var brushSize = 30f     //画笔大小
    var eraserSize = 30f    //橡皮擦大小
    var graffitiMode = GRAFFITI_MODE_ALL //涂鸦层显示模式, 0 = 全部, 1 = 背景, 2 = 前景
    var patterns = LinkedList<Bitmap>() //马赛克样式

    var text = ""
    var lineSpace = 5f
    var textColor = Color.WHITE
    var textShadowColor = Color.TRANSPARENT
    var textShadowX = 0f
    var textShadowY = 0f
    var textShadowRadius = 15f
    var textTypeface: Typeface = Typeface.DEFAULT
    var lineColor = Color.WHITE
    var shadowColor = Color.YELLOW

    fun setMosaicStyle(bitmap: Bitmap, style: Int) {
        // Style 0 selects mode 15 and any other value 16; patterns is emptied first so it holds
        // only the new bitmap.
        mode = if (style == 0) {
            15
        } else {
            16
        }
        patterns.clear()
        patterns.push(bitmap)
        editorView.refresh()
    }

    private val tempPoint = PointF(0f, 0f)

    init {
        editorView.layerNames.add(layerName)
        // Binds the inherited canvas to this bitmap, so drawing through that canvas edits the
        // layer's pixels directly.
        canvas.setBitmap(this.bitmap)
        canvas.drawColor(Color.TRANSPARENT)
    }

    override fun detectInLocationRect(x: Float, y: Float): Boolean {
        tempPoint.set(x, y)
        EditorUtil.rotatePoint(tempPoint, locationRect.centerX(), locationRect.centerY(), -rotateAngle)
        return locationRect.contains(tempPoint.x, tempPoint.y)
    }

    /**
     * perspectiveFlag is used once to seed the quadrilateral from locationRect, then reset to -1;
     * returning this allows chaining.
     */
    override fun init(): GraffitiLayer {
        quadrilateral.set(perspectiveFlag, locationRect)
        perspectiveFlag = -1
        return this
    }

    override fun draw(canvas: Canvas) {
        try {
            // The offscreen layer confines maskPaint's blending to the bitmap and mask, leaving
            // content already on the canvas untouched until it is restored.
            val layerId = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
            when (graffitiMode) {
                GRAFFITI_MODE_ALL -> {
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                }
                GRAFFITI_MODE_BG -> {
                    // Bitmap first, then the mask through maskPaint, so the mask acts on the
                    // pixels already in the layer.
                    maskPaint.xfermode = BlendUtil.intToXfermode(Layer.Mode_DST_OUT)
                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                    canvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint)
                }
                GRAFFITI_MODE_FG -> {
                    // The order reverses here: the mask is the destination and the bitmap passes
                    // through maskPaint onto it.
                    maskPaint.xfermode = BlendUtil.intToXfermode(Layer.Mode_SRC_IN)
                    canvas.drawBitmap(maskBitmap, 0f, 0f, null)
                    canvas.drawBitmap(bitmap, 0f, 0f, maskPaint)
                }
            }
            canvas.restoreToCount(layerId)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun select() {

    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

    }

    override fun release() {
        BitmapUtil.recycle(bitmap)
        BitmapUtil.recycle(maskBitmap)
        patterns.clear()
    }
}
