package com.sysalor.editor.view.editor.layer

import android.graphics.Bitmap
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.layer.data.StickerLayerData

/**
 * A sticker on the editor canvas: movable, blendable and maskable, with a perspective mode.
 */
class StickerLayer(editorView: EditorView, bitmap: Bitmap) : MaskedImageLayer(editorView, bitmap) {

    enum class Fun {
        DEFAULT,
        STICKER_PERSPECTIVE
    }

    var currFun = Fun.DEFAULT
        set(value) {
            field = value
            showPerspective(value == Fun.STICKER_PERSPECTIVE)
        }

    override val isPerspective: Boolean
        get() = currFun == Fun.STICKER_PERSPECTIVE

    override var layerName: String = "StickerLayer-${++editorView.layerIndex}"
    override var layerType: Int = TYPE_STICKER

    init {
        editorView.layerNames.add(layerName)
    }

    /** The sticker image as shown (without the mask). */
    @JvmName("getStickerBitmap")
    fun getBitmap(): Bitmap = bitmap

    override fun init(): StickerLayer {
        super.init()
        return this
    }

    /**
     * Places the sticker with the given width as a part of the canvas width (0..1]; other values
     * fall back to the default size.
     */
    fun init(widthRatio: Float): StickerLayer {
        if (widthRatio <= 0f || widthRatio > 1f) return init()
        val w = editorView.canvasWidth * widthRatio
        val h = w / bitmap.width * bitmap.height
        place((editorView.canvasWidth - w) / 2f, (editorView.canvasHeight - h) / 2f, w, h)
        return this
    }

    override fun copy(layer: Layer): Layer {
        val copy = StickerLayer(editorView, bitmap).init()
        (layer as? StickerLayer)?.let { copy.restore(it.transform(), it.maskBitmap) }
        copy.layerName = "StickerLayer-${editorView.layerIndex}"
        copy.layerPaint.alpha = layer.layerPaint.alpha
        // The copy sits a little lower right, so both stay visible.
        val offset = copy.locationRect.width() / 10f
        copy.matrix.postTranslate(offset, offset)
        copy.locationRect.offset(offset, offset)
        copy.quadrilateral.offset(offset, offset)
        return copy
    }

    override fun transform(): LayerData = (fill(StickerLayerData()) as StickerLayerData).also {
        it.alpha = layerPaint.alpha
    }
}
