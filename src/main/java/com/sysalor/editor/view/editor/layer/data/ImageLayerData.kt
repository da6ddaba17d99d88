/*
 * Saved state of an ImageLayer: margin, the image rectangle and the background colour on top of
 * the base fields. transform rebuilds the layer, applying geometry before margin and drawing any
 * saved mask into the layer's canvas last. Equality and hash add margin, imageRect and bgColor.
 */
package com.sysalor.editor.view.editor.layer.data

import android.graphics.Color
import android.graphics.RectF
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.ImageLayer
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.util.MatrixUtil

class ImageLayerData : LayerData() {
    var margin: Float = 0.03f
    var imageRect: RectF = RectF()
    var bgColor: Int = Color.WHITE

    override fun transform(editorView: EditorView): Layer {
        val layer = ImageLayer(editorView, decodeBitmap(bitmap))
        layer.layerName = layerName
        layer.layerType = layerType
        layer.pickedColor = pickedColor
        layer.blendMode = blendMode
        layer.rotateAngle = rotateAngle
        layer.lastAngle = lastAngle
        layer.flipScale = floatArrayOf(flipScale[0], flipScale[1])
        layer.matrix.set(MatrixUtil.arrayToMatrix(matrix))
        layer.locationRect.set(locationRect)
        layer.imageRect.set(imageRect)
        layer.perspectiveFlag = perspectiveFlag
        layer.quadrilateral.set(quadrilateral)
        layer.enableSort = enableSort
        layer.bgColor = bgColor
        // Set last: the margin setter widens locationRect around imageRect.
        layer.margin = margin
        // A stored mask is drawn at the origin with no paint onto the layer's canvas; a missing
        // file draws the 1x1 placeholder from decodeBitmap instead.
        if (maskBitmap.isNotEmpty()) {
            layer.canvas.drawBitmap(decodeBitmap(maskBitmap), 0f, 0f, null)
        }
        return layer
    }

    override fun equals(other: Any?): Boolean {
        if (!super.equals(other)) return false
        other as ImageLayerData
        // RectF equality compares the four edges, so two snapshots match only with the same image
        // placement.
        return margin == other.margin && imageRect == other.imageRect && bgColor == other.bgColor
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + margin.hashCode()
        result = 31 * result + imageRect.hashCode()
        result = 31 * result + bgColor
        return result
    }
}
