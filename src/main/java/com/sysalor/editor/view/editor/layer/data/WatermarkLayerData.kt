package com.sysalor.editor.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.layer.WatermarkLayer

class WatermarkLayerData : LayerData() {
    var isShowDelete: Boolean = true

    override fun transform(editorView: EditorView): Layer {
        // A failed or thrown decode gives a 1x1 ALPHA_8 placeholder, so the layer is still built.
        val bitmap = try {
            BitmapFactory.decodeFile(this.bitmap) ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        } catch (t: Throwable) {
            Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8)
        }
        val layer = WatermarkLayer(editorView, bitmap).init()
        layer.layerName = layerName
        // Its place in its own step's canvas: init() used the size the editor has before the step's size is restored.
        layer.locationRect.set(locationRect)

        layer.isShowDelete = isShowDelete
        return layer
    }

    override fun equals(other: Any?): Boolean {
        // Only isShowDelete decides equality between two watermark data objects.
        if (other !is WatermarkLayerData) return false
        return this.isShowDelete == other.isShowDelete
    }

    override fun hashCode(): Int {
        var result = 0
        result = 31 * result + isShowDelete.hashCode()
        return result
    }
}
