/*
 * Holds the saved state of a ClipboardLayer, meaning tone, shadow, feather, brightness and display
 * flags on top of the base geometry. transform rebuilds the layer from it, copying the matrix,
 * rectangles and flip array into the new layer rather than sharing them. Equality adds the tone,
 * shadow, feather and brightness fields to the base comparison.
 */
package com.sysalor.editor.view.editor.layer.data

import android.net.Uri
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.ClipboardLayer
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.util.MatrixUtil

class ClipboardLayerData : LayerData() {
    var toneColor: Int = 0
    var toneValue: Float = 0f
    var showLocation: Boolean = false
    var showQuadrilateral: Boolean = false
    var showDelete: Boolean = true
    var showCopy: Boolean = true
    var original: Boolean = false
    /**
     * Transient, so Java serialization skips it: a snapshot read back from storage has a null URI,
     * and transform passes that null to the layer.
     */
    @Transient
    var originImageUri: Uri? = null
    var openShadow: Boolean = true
    var shadowTransX: Float = 0f
    var featherSize: Float = 0f
    var brightness: Float = 1f

    override fun transform(editorView: EditorView): Layer {
        // A missing or unreadable bitmap file yields the 1x1 placeholder from decodeBitmap, so the
        // layer is still built.
        val layer = ClipboardLayer(editorView, decodeBitmap(bitmap), originImageUri, original)
        layer.layerName = layerName
        layer.layerType = layerType
        layer.pickedColor = pickedColor
        layer.toneColor = toneColor
        layer.toneValue = toneValue
        layer.isShowDelete = showDelete
        layer.isShowCopy = showCopy
        layer.openShadow = openShadow
        layer.shadowTransX = shadowTransX
        layer.brightness = brightness
        layer.blendMode = blendMode
        layer.rotateAngle = rotateAngle
        layer.lastAngle = lastAngle
        // A fresh two-element array, so the layer and this snapshot never share flip state.
        layer.flipScale = floatArrayOf(flipScale[0], flipScale[1])
        layer.perspectiveFlag = perspectiveFlag
        // The saved nine values are turned into a Matrix, and its values are copied into the
        // layer's existing matrix.
        layer.matrix.set(MatrixUtil.arrayToMatrix(matrix))
        layer.locationRect.set(locationRect)
        layer.quadrilateral.set(quadrilateral)
        // The feather setter erodes the current bitmap, so it runs once the bitmap is in place.
        layer.featherSize = featherSize
        layer.isShowLocation = showLocation
        layer.isShowQuadrilateral = showQuadrilateral
        return layer
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        other as ClipboardLayerData
        return toneColor == other.toneColor && toneValue == other.toneValue
                && openShadow == other.openShadow && shadowTransX == other.shadowTransX
                && featherSize == other.featherSize && brightness == other.brightness
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + toneColor
        result = 31 * result + toneValue.hashCode()
        result = 31 * result + openShadow.hashCode()
        result = 31 * result + shadowTransX.hashCode()
        result = 31 * result + featherSize.hashCode()
        result = 31 * result + brightness.hashCode()
        return result
    }
}
