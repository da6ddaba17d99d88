/*
 * Rebuilds a BackgroundLayer from a saved snapshot by decoding the shown and untouched images and
 * copying back colour, blur and adjustment state. Snapshots compare by the base fields plus
 * blurRadius.
 */
package com.sysalor.editor.view.editor.layer.data

import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.params.AdjustParams

class BackgroundLayerData : LayerData() {
    var blurRadius: Float = 0f
    var adjustParams: AdjustParams = AdjustParams()

    /**
     * bitmap holds the displayed (blurred/adjusted) image and sourceBitmap the untouched one.
     */
    override fun transform(editorView: EditorView): Layer {
        // init() runs first, so the saved values below are assigned after whatever it sets up.
        val layer = BackgroundLayer(editorView, decodeBitmap(bitmap)).init()
        if (sourceBitmap.isNotEmpty()) {
            layer.sourceBitmap = decodeBitmap(sourceBitmap)
        }
        layer.layerName = layerName
        layer.layerType = layerType
        layer.pickedColor = pickedColor
        layer.blurRadius = blurRadius
        layer.adjustParams.set(adjustParams)
        return layer
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        // The smart cast holds because super.equals only returns true for objects of the same
        // class.
        other as BackgroundLayerData
        return blurRadius == other.blurRadius
    }

    override fun hashCode(): Int = 31 * super.hashCode() + blurRadius.hashCode()
}
