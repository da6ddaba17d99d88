package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.data.AddLayerData
import com.sysalor.editor.view.editor.layer.data.LayerData

/**
 * The overlay photo of the add screen, drawn over the background layer with a blend mode, an
 * opacity (layerPaint alpha), an erase mask and an optional perspective.
 */
class AddLayer(editorView: EditorView, bitmap: Bitmap) : MaskedImageLayer(editorView, bitmap) {

    enum class Fun {
        DEFAULT,
        ADD_PERSPECTIVE
    }

    var currFun = Fun.DEFAULT
        set(value) {
            field = value
            showPerspective(value == Fun.ADD_PERSPECTIVE)
        }

    override val isPerspective: Boolean
        get() = currFun == Fun.ADD_PERSPECTIVE

    override val initWidthRatio = 0.8f

    override var layerName: String = "AddLayer-${++editorView.layerIndex}"
    override var layerType: Int = TYPE_ADD
    override var isShowCopy = false

    init {
        editorView.layerNames.add(layerName)
    }

    override fun init(): AddLayer {
        super.init()
        return this
    }

    /** Drops the perspective: the quadrilateral goes back to the box corners. */
    fun resetPoint() {
        quadrilateral.set(0, locationRect)
        editorView.refresh()
    }

    fun horizontalFlip() = flip(-1f, 1f)

    fun verticalFlip() = flip(1f, -1f)

    /** Moves the image so its centre is the canvas centre. */
    fun setCenterPoint() {
        val dx = editorView.canvasWidth / 2f - locationRect.centerX()
        val dy = editorView.canvasHeight / 2f - locationRect.centerY()
        matrix.postTranslate(dx, dy)
        locationRect.offset(dx, dy)
        quadrilateral.offset(dx, dy)
        editorView.refresh()
    }

    override fun transform(): LayerData = (fill(AddLayerData()) as AddLayerData).also {
        it.adjustParams.set(adjustParams)
        it.alpha = layerPaint.alpha
    }
}
