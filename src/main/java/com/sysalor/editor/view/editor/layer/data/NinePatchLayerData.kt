/*
 * Saved state of a NinePatchLayer: the stretch direction on top of the base fields. transform
 * rebuilds an initialised layer, and equality adds stretchDirect.
 */
package com.sysalor.editor.view.editor.layer.data

import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.layer.NinePatchLayer

class NinePatchLayerData : LayerData() {
    /**
     * 0: both handles, 1: horizontal handle, 2: vertical handle
     */
    var stretchDirect: Int = 0

    override fun transform(editorView: EditorView): Layer {
        val layer = NinePatchLayer(editorView, decodeBitmap(bitmap)).init()
        layer.layerName = layerName
        layer.layerType = layerType
        layer.stretchDirect = stretchDirect
        // Of the base geometry only the rotation angles, locationRect and enableSort are copied
        // back; the saved matrix, quadrilateral and flip are not applied.
        layer.rotateAngle = rotateAngle
        layer.lastAngle = lastAngle
        layer.locationRect.set(locationRect)
        layer.enableSort = enableSort
        return layer
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        other as NinePatchLayerData
        return stretchDirect == other.stretchDirect
    }

    override fun hashCode(): Int = 31 * super.hashCode() + stretchDirect
}
