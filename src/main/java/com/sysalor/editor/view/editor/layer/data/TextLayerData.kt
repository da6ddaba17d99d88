/*
 * Holds the saved settings of a text layer and rebuilds a live TextLayer from them for an
 * EditorView. transform copies the shared geometry from LayerData, then loads the typeface
 * described by typefaceFData, then pushes every text, decoration and shadow setting onto the
 * layer. It then applies either a bend value or a density-scaled width limit, and finally paints
 * the mask image onto the layer's canvas. equals and hashCode compare the base LayerData state
 * plus most text settings, so two saved text layers can be told apart by value.
 */
package com.sysalor.editor.view.editor.layer.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.util.Log

import com.sysalor.common.bean.TypefaceSealed
import com.sysalor.common.bean.loadTypeface as loadTypefaceSealed
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.view.editor.model.TypefaceData
import com.sysalor.editor.view.editor.util.MatrixUtil

class TextLayerData : LayerData() {

    /**
     * Position values handed straight to the layer in transform, next to lastScale and the
     * per-axis scales below.
     */
    var layoutX: Float = 0.0f
    var layoutY: Float = 0.0f
    var lastScale = 1.0f
    var scaleX: Float = 1.0f
    var scaleY: Float = 1.0f

    var text: String = ""
    /**
     * style is read only by equals and hashCode; transform does not pass it to the layer.
     */
    var style: Int = 0
    var textSize: Float = 80.0f
    /**
     * Colors are packed ARGB ints with a separate 0..255 alpha field. Text and stroke start at
     * alpha 255, while delete line, frame, background and underline start at alpha 0.
     */
    var textColor: Int = Color.WHITE
    var textAlpha: Int = 255
    var deleteLineColor: Int = Color.BLACK
    var deleteLineAlpha: Int = 0
    var deleteLineWidth: Float = 1f
    var deleteLineMargin: Float = 0f
    var framePadding: Int = 15
    var frameColor: Int = Color.WHITE
    var frameAlpha: Int = 0
    var frameWidth: Float = 10f

    var backgroundColor: Int = Color.WHITE
    var backgroundAlpha: Int = 0
    var backgroundCorner: Int = 10

    var strokeColor: Int = Color.BLACK
    var strokeAlpha: Int = 255
    var strokeWidth: Float = 0f

    /**
     * A fresh TypefaceFData has resourceType -1, so loadTypeface returns Typeface.DEFAULT for it.
     */
    var typefaceFData: TypefaceFData = TypefaceFData()

    var isBold: Boolean = false
    var isItalic: Boolean = false
    var underlineColor: Int = Color.BLACK
    var underlineAlpha: Int = 0
    var underlineWidth: Float = 10.0f
    var underlineMargin: Float = 0f
    var shadowX: Float = 0f
    var shadowY: Float = 0f
    var isOpenShadow: Boolean = false
    var shadowRadius = 15.0f
    var shadowColor = Color.BLACK
    /**
     * The values 1 and 0 both count as no bend in transform. Only other values reach
     * setTextBendValue.
     */
    var bendValue = 1f
    var textAlign = 1
    var colSpacing = 0f
    var rowSpacing = 0f

    // Stored relative to referDpi and rescaled to the view's density on transform
    var limitWidth: Float = 0f
    /**
     * Density at which limitWidth was stored. For example, limitWidth 720 at referDpi 360 on a
     * view with densityDpi 480 gives 480 * (720 / 360) = 960. A referDpi of 0 gives Infinity, or
     * NaN when limitWidth is also 0, because the division is on floats.
     */
    var referDpi: Int = 360

    /**
     * Picks the asset loader for type 0 and the file loader for type 1, both using resourcePath;
     * any other type gives Typeface.DEFAULT. The shared loader can return null, and null also
     * falls back to Typeface.DEFAULT, so callers always get a usable Typeface.
     */
    private fun loadTypeface(context: Context, data: TypefaceFData): Typeface {
        val result = when (data.resourceType) {
            0 -> {
                loadTypefaceSealed(context, TypefaceSealed.AssetsTypeface(data.resourcePath))
            }
            1 -> {
                loadTypefaceSealed(context, TypefaceSealed.FileTypeface(data.resourcePath))
            }
            else -> {
                Typeface.DEFAULT
            }
        }
        return result ?: Typeface.DEFAULT
    }

    /**
     * Restores the layer's mask from the image path in maskBitmap. decodeFile returns null when
     * the file can't be decoded, and a thrown error, a null result or a recycled bitmap all fall
     * back to a blank 500x500 ARGB_8888 bitmap. In that case the canvas ends up fully transparent.
     */
    private fun setMaskBitmap(layer: Layer) {
        var bitmap = try {
            BitmapFactory.decodeFile(maskBitmap)
        } catch (e: Throwable) {
            Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        }

        if (bitmap == null || bitmap.isRecycled) {
            bitmap = Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)
        }

        // Clears every existing pixel first, so the mask replaces whatever the canvas held instead
        // of blending over it. The bitmap is then drawn at the origin with no scaling or paint.
        layer.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        layer.canvas.drawBitmap(bitmap, 0f, 0f, null)
    }

    /**
     * Builds a new TextLayer each time it is called; nothing here keeps a reference to it.
     * Base-class fields such as matrix, flipScale, quadrilateral and maskBitmap come from
     * LayerData.
     */
    override fun transform(editorView: EditorView): Layer {
        val layer = TextLayer(editorView)
        layer.layerName = layerName

        // The matrix is saved as a value array and turned back into a Matrix before being copied
        // into the layer's own matrix.
        layer.matrix.set(MatrixUtil.arrayToMatrix(matrix))

        layer.isShowQuadrilateral = isShowQuadrilateral
        layer.isShowLocation = isShowLocation
        layer.pickedColor = pickedColor

        layer.blendMode = blendMode

        layer.lastScale = lastScale
        layer.scaleX = scaleX
        layer.scaleY = scaleY

        // A new two-element array, so later flips on the layer don't write back into this data.
        // flipScale must hold at least two values.
        layer.flipScale = floatArrayOf(flipScale[0], flipScale[1])

        layer.rotateAngle = rotateAngle
        layer.lastAngle = lastAngle

        layer.layoutX = layoutX
        layer.layoutY = layoutY

        layer.isOpenShadow = isOpenShadow

        // Keeps the loaded Typeface together with the identifying resource id, path, type and vip
        // flag, and the same Typeface is then set on the layer's text.
        val typefaceData = TypefaceData(
            loadTypeface(editorView.context, typefaceFData),
            typefaceFData.resourceId,
            typefaceFData.resourcePath,
            typefaceFData.resourceType,
            typefaceFData.isVip
        )
        layer.typefaceData = typefaceData
        layer.isBold = isBold
        layer.isItalic = isItalic
        layer.textAlign = textAlign
        layer.setColsSpacing(colSpacing)
        layer.rowSpacing = rowSpacing

        layer.setTypeface(typefaceData.typeface)
        layer.textSize = textSize
        layer.setText(text)
        layer.setTextColor(textColor)
        layer.setTextAlpha(textAlpha)
        layer.setTextUnderlineColor(underlineColor)
        layer.setTextUnderlineAlpha(underlineAlpha)
        layer.setTextUnderlineWidth(underlineWidth)
        layer.setTextUnderlineMargin(underlineMargin)

        layer.setTextDeleteLineColor(deleteLineColor)
        layer.setTextDeleteLineAlpha(deleteLineAlpha)
        layer.setTextDeleteLineWidth(deleteLineWidth)
        layer.setTextDeleteLineMargin(deleteLineMargin)

        layer.setTextFramePadding(framePadding)
        layer.setTextFrameColor(frameColor)
        layer.setTextFrameAlpha(frameAlpha)
        layer.setTextFrameWidth(frameWidth)

        layer.textBackgroundColor = backgroundColor
        layer.textBackgroundAlpha = backgroundAlpha
        layer.textBackgroundCorner = backgroundCorner

        layer.textStrokeAlpha = strokeAlpha
        layer.setTextStrokeColor(strokeColor)
        layer.textStrokeWidth = strokeWidth

        layer.setTextShadowX(shadowX)
        layer.setTextShadowY(shadowY)

        layer.setTextShadowRadius(shadowRadius)
        layer.setTextShadowColor(shadowColor)

        layer.perspectiveFlag = perspectiveFlag

        // Copies the saved corner points into the layer's existing quadrilateral.
        layer.quadrilateral.set(quadrilateral)

        // Bent text and a width limit are exclusive here. With bendValue 0.5 the bend is set and
        // limitWidth stays at the layer's own value; with bendValue 1 or 0 the limit is rescaled
        // from referDpi to the view's densityDpi.
        if (bendValue != 1f && bendValue != 0f) {
            layer.setTextBendValue(bendValue)
        } else {
            layer.limitWidth = editorView.densityDpi.toFloat() * (limitWidth / referDpi)
        }

        layer.enableSort = enableSort

        // Runs last, after every text property is set, so the mask is on the canvas of the
        // finished layer that is returned.
        setMaskBitmap(layer)

        return layer
    }

    /**
     * Checks identity, type and the LayerData fields first, then each text field in turn,
     * returning false at the first difference. Each Log.e call just before a check means the last
     * logged message shows how far the comparison got. Fields not checked here, such as
     * typefaceFData, lastScale and referDpi, do not affect equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextLayerData) return false
        // A difference in base fields such as matrix or layerName ends the comparison before any
        // text field is logged.
        if (!super.equals(other)) return false

        Log.e("text_layer", "equals text")
        if (text != other.text) return false
        Log.e("text_layer", "equals style")
        if (style != other.style) return false
        Log.e("text_layer", "equals scaleX")
        if (scaleX != other.scaleX) return false
        Log.e("text_layer", "equals scaleY")
        if (scaleY != other.scaleY) return false
        Log.e("text_layer", "equals layoutX")
        if (layoutX != other.layoutX) return false
        Log.e("text_layer", "equals layoutY")
        if (layoutY != other.layoutY) return false

        Log.e("text_layer", "equals textSize")
        if (textSize != other.textSize) return false
        Log.e("text_layer", "equals textColor")
        if (textColor != other.textColor) return false
        Log.e("text_layer", "equals textAlpha")
        if (textAlpha != other.textAlpha) return false
        Log.e("text_layer", "equals deleteLineColor")
        if (deleteLineColor != other.deleteLineColor) return false
        Log.e("text_layer", "equals deleteLineAlpha")
        if (deleteLineAlpha != other.deleteLineAlpha) return false
        Log.e("text_layer", "equals deleteLineWidth")
        if (deleteLineWidth != other.deleteLineWidth) return false
        Log.e("text_layer", "equals deleteLineMargin")
        if (deleteLineMargin != other.deleteLineMargin) return false
        Log.e("text_layer", "equals framePadding")
        if (framePadding != other.framePadding) return false
        Log.e("text_layer", "equals frameColor")
        if (frameColor != other.frameColor) return false
        Log.e("text_layer", "equals frameAlpha")
        if (frameAlpha != other.frameAlpha) return false
        Log.e("text_layer", "equals frameWidth")
        if (frameWidth != other.frameWidth) return false
        Log.e("text_layer", "equals backgroundColor")
        if (backgroundColor != other.backgroundColor) return false
        Log.e("text_layer", "equals backgroundAlpha")
        if (backgroundAlpha != other.backgroundAlpha) return false
        Log.e("text_layer", "equals backgroundCorner")
        if (backgroundCorner != other.backgroundCorner) return false
        Log.e("text_layer", "equals strokeColor")
        if (strokeColor != other.strokeColor) return false
        Log.e("text_layer", "equals strokeAlpha")
        if (strokeAlpha != other.strokeAlpha) return false
        Log.e("text_layer", "equals strokeWidth")
        if (strokeWidth != other.strokeWidth) return false

        Log.e("text_layer", "equals return")
        if (isBold != other.isBold) return false
        Log.e("text_layer", "equals isItalic")
        if (isItalic != other.isItalic) return false
        Log.e("text_layer", "equals underlineColor")
        if (underlineColor != other.underlineColor) return false
        Log.e("text_layer", "equals underlineAlpha")
        if (underlineAlpha != other.underlineAlpha) return false
        Log.e("text_layer", "equals underlineWidth")
        if (underlineWidth != other.underlineWidth) return false
        Log.e("text_layer", "equals underlineMargin")
        if (underlineMargin != other.underlineMargin) return false
        Log.e("text_layer", "equals isOpenShadow")
        if (isOpenShadow != other.isOpenShadow) return false
        Log.e("text_layer", "equals return")
        if (shadowX != other.shadowX) return false
        Log.e("text_layer", "equals return")
        if (shadowY != other.shadowY) return false
        Log.e("text_layer", "equals shadowRadius")
        if (shadowRadius != other.shadowRadius) return false
        Log.e("text_layer", "equals shadowColor")
        if (shadowColor != other.shadowColor) return false
        Log.e("text_layer", "equals bendValue")
        if (bendValue != other.bendValue) return false
        Log.e("text_layer", "equals textAlign")
        if (textAlign != other.textAlign) return false
        Log.e("text_layer", "equals colSpacing")
        if (colSpacing != other.colSpacing) return false
        Log.e("text_layer", "equals rowSpacing")
        if (rowSpacing != other.rowSpacing) return false
        Log.e("text_layer", "equals limitWidth")
        // limitWidth is compared in its stored referDpi units, not the rescaled value a layer
        // would get.
        if (limitWidth != other.limitWidth) return false
        return true
    }

    /**
     * Folds the base hash and the compared fields into one Int with the usual multiply-by-31
     * scheme; overflow simply wraps. Int fields are added as they are, while floats, booleans and
     * the text use their own hashCode. limitWidth is left out, which still gives equal objects
     * equal hashes, since every field used here is also checked in equals.
     */
    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + style
        result = 31 * result + scaleX.hashCode()
        result = 31 * result + scaleY.hashCode()
        result = 31 * result + layoutX.hashCode()
        result = 31 * result + layoutY.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + textSize.hashCode()
        result = 31 * result + textColor
        result = 31 * result + textAlpha
        result = 31 * result + deleteLineColor
        result = 31 * result + deleteLineAlpha
        result = 31 * result + deleteLineWidth.hashCode()
        result = 31 * result + deleteLineMargin.hashCode()
        result = 31 * result + framePadding
        result = 31 * result + frameColor
        result = 31 * result + frameAlpha
        result = 31 * result + frameWidth.hashCode()
        result = 31 * result + backgroundColor
        result = 31 * result + backgroundAlpha
        result = 31 * result + backgroundCorner
        result = 31 * result + strokeColor
        result = 31 * result + strokeAlpha
        result = 31 * result + strokeWidth.hashCode()
        result = 31 * result + isBold.hashCode()
        result = 31 * result + isItalic.hashCode()
        result = 31 * result + underlineColor
        result = 31 * result + underlineAlpha
        result = 31 * result + underlineWidth.hashCode()
        result = 31 * result + underlineMargin.hashCode()
        result = 31 * result + isOpenShadow.hashCode()
        result = 31 * result + shadowX.hashCode()
        result = 31 * result + shadowY.hashCode()
        result = 31 * result + shadowRadius.hashCode()
        result = 31 * result + shadowColor
        result = 31 * result + bendValue.hashCode()
        result = 31 * result + textAlign
        result = 31 * result + colSpacing.hashCode()
        result = 31 * result + rowSpacing.hashCode()
        return result
    }
}
