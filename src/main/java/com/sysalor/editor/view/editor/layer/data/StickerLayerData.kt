package com.sysalor.editor.view.editor.layer.data

import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.layer.StickerLayer

class StickerLayerData : LayerData() {
    var alpha: Int = 255

    override fun transform(editorView: EditorView): Layer {
        val layer = StickerLayer(editorView, decodeBitmap(bitmap))
        layer.restore(this, if (maskBitmap.isNotEmpty()) decodeBitmap(maskBitmap) else null)
        layer.layerPaint.alpha = alpha
        return layer
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        return alpha == (other as StickerLayerData).alpha
    }

    override fun hashCode(): Int = 31 * super.hashCode() + alpha
}
