/*
 * Rebuilds an AddLayer from a saved snapshot: stored files are decoded, the base state and mask go
 * through restore, then adjustments and opacity are copied on.
 */
package com.sysalor.editor.view.editor.layer.data

import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.AddLayer
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.params.AdjustParams

class AddLayerData : LayerData() {
    var adjustParams: AdjustParams = AdjustParams()
    var alpha: Int = 255

    override fun transform(editorView: EditorView): Layer {
        val layer = AddLayer(editorView, decodeBitmap(bitmap))
        // Decoded only when a path was stored; otherwise sourceBitmap is left unset here.
        if (sourceBitmap.isNotEmpty()) {
            layer.sourceBitmap = decodeBitmap(sourceBitmap)
        }
        layer.restore(this, if (maskBitmap.isNotEmpty()) decodeBitmap(maskBitmap) else null)
        layer.layerType = layerType
        layer.adjustParams.set(adjustParams)
        layer.layerPaint.alpha = alpha
        return layer
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        // The cast cannot fail here, because the base equals returns true only when both objects
        // are the same class.
        return alpha == (other as AddLayerData).alpha
    }

    override fun hashCode(): Int = 31 * super.hashCode() + alpha
}
