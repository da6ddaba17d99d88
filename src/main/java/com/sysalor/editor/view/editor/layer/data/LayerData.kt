package com.sysalor.editor.view.editor.layer.data

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RectF
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.EmptyLayer
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.layer.Quadrilateral
import java.io.Serializable

/**
 * Saved state of one layer. Bitmaps are kept as file paths (bitmap, maskBitmap, sourceBitmap);
 * the *Saved flags tell whether the matching file has been completely written (EditorUtil
 * writes them on a pool thread). transform(editorView) rebuilds a layer from this data.
 */
open class LayerData : Serializable {
    var layerName: String = ""
    var layerType: Int = 0

    var bitmap: String = ""
    var maskBitmap: String = ""
    var sourceBitmap: String = ""

    var pickedColor: Int = 0
    var blendMode: Int = -1
    var rotateAngle: Float = 0f
    var lastAngle: Float = 0f
    var flipScale: FloatArray = floatArrayOf(1f, 1f)
    var matrix: FloatArray = FloatArray(9).also { it[0] = 1f; it[4] = 1f; it[8] = 1f }
    var locationRect: RectF = RectF()
    var quadrilateral: Quadrilateral = Quadrilateral()
    var perspectiveFlag: Int = -1
    var enableSort: Boolean = true
    @set:JvmName("setIsShowLocation")
    var isShowLocation: Boolean = false
    @set:JvmName("setIsShowQuadrilateral")
    var isShowQuadrilateral: Boolean = false

    @Volatile
    private var _sourceSaved = false
    @Volatile
    private var _bitmapSaved = false
    @Volatile
    private var _maskSaved = false

    val sourceSaved: Boolean get() = _sourceSaved
    val bitmapSaved: Boolean get() = _bitmapSaved
    val maskSaved: Boolean get() = _maskSaved

    fun setSourceSaved(saved: Boolean) {
        _sourceSaved = saved
    }

    fun setBitmapSaved(saved: Boolean) {
        _bitmapSaved = saved
    }

    fun setMaskSaved(saved: Boolean) {
        _maskSaved = saved
    }

    /**
     * Base data of an unknown layer type rebuilds as an empty layer carrying the saved name.
     */
    open fun transform(editorView: EditorView): Layer {
        val layer = EmptyLayer(editorView)
        layer.layerName = layerName
        return layer
    }

    /**
     * Decodes a saved bitmap file as a mutable ARGB_8888 bitmap. A missing or unreadable file
     * gives a 1x1 placeholder, so the layer can still be built.
     */
    protected fun decodeBitmap(path: String): Bitmap {
        val decoded = try {
            BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inMutable = true })
        } catch (t: Throwable) {
            null
        }
        return decoded ?: Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    /**
     * Two snapshots are equal when the layer state they describe is equal. File paths and the
     * saved flags are left out, since every step writes to its own folder.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LayerData) return false
        if (javaClass != other.javaClass) return false
        return layerName == other.layerName
                && layerType == other.layerType
                && pickedColor == other.pickedColor
                && blendMode == other.blendMode
                && rotateAngle == other.rotateAngle
                && flipScale.contentEquals(other.flipScale)
                && matrix.contentEquals(other.matrix)
                && locationRect == other.locationRect
                && quadrilateral == other.quadrilateral
                && perspectiveFlag == other.perspectiveFlag
                && enableSort == other.enableSort
    }

    override fun hashCode(): Int {
        var result = layerName.hashCode()
        result = 31 * result + layerType
        result = 31 * result + pickedColor
        result = 31 * result + blendMode
        result = 31 * result + rotateAngle.hashCode()
        result = 31 * result + flipScale.contentHashCode()
        result = 31 * result + matrix.contentHashCode()
        result = 31 * result + locationRect.hashCode()
        result = 31 * result + perspectiveFlag
        result = 31 * result + enableSort.hashCode()
        return result
    }
}
