/*
 * Captures one editing step as a list of layer data. transform turns live layers into LayerData,
 * writing each layer's bitmaps into files under a per-layer folder inside folderPath and storing
 * those file paths in the data. draw rebuilds a drawable from each stored entry against an editor
 * view and paints them in list order. equals compares two steps by layer name and layer data,
 * ignoring order.
 */
package com.sysalor.editor.view.editor.step

import android.graphics.Canvas

import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.AddLayer
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.CImageLayer
import com.sysalor.editor.view.editor.layer.ClipboardLayer
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.layer.StickerLayer
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.view.editor.layer.WatermarkLayer
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.view.editor.util.EditorUtil

import java.io.File
import java.util.HashMap
import java.util.concurrent.CopyOnWriteArrayList

class StepItem(
    private val folderPath: String,
    var editorView: EditorView
) {
    companion object {
        /**
         * Fixed file names used inside every layer's folder, so one name per bitmap slot.
         */
        const val SOURCE_BITMAP_NAME = "source.png"
        const val CURRENT_BITMAP_NAME = "current.png"
        const val MASK_BITMAP_NAME = "mask.png"
    }
    /**
     * Copy-on-write list: iteration in draw and equals works on a snapshot, so entries appended
     * meanwhile are not seen by that pass.
     */
    var layersData = CopyOnWriteArrayList<LayerData>()


    /**
     * Entries paint in list order, so later layers cover earlier ones; the editorView argument,
     * not the field, is handed to each entry's transform.
     */
    fun draw(editorView: EditorView, canvas: Canvas) {
        if (layersData.isNotEmpty()) {
            layersData.forEach { layerData ->
                layerData.transform(editorView).draw(canvas)
            }
        }
    }

    /**
     * This overloads rather than overrides Any.equals, so == and hash-based collections still
     * compare StepItem by identity; it must be called by name.
     */
    fun equals(stepItem: StepItem): Boolean {
        // Two empty lists count as equal.
        if (stepItem.layersData.isEmpty() && layersData.isEmpty()) {
            return true
        }

        // The size check must come first; without it a step whose layers are a superset of the
        // other's would still pass the all check below.
        if (stepItem.layersData.size != layersData.size) {
            return false
        }

        // Indexes this step's layers by name; if two entries share a name, the later one wins.
        val layersByName: HashMap<String, LayerData> = HashMap()
        layersData.forEach {
            val layerName = it.layerName
            layersByName[layerName] = it
        }

        return stepItem.layersData.all {
            val layerName = it.layerName
            // A name missing from this step fails the whole comparison; otherwise LayerData's ==
            // decides. Example: [bg, text] against [text, bg] with equal data gives true.
            val result = if (layersByName.containsKey(layerName)) {
                it == layersByName[layerName]
            } else {
                false
            }
            return@all result
        }
    }

    /**
     * 保存当前的Layer列表的给Layer数据
     *
     * @param layers CopyOnWriteArrayList<Layer>
     */
    fun transform(layers: CopyOnWriteArrayList<Layer>) {
        // Appends to layersData without clearing it, so calling this again adds every layer a
        // second time.
        layers.forEach { layer ->
            //得到图层的地址
            val layerPath: String = folderPath + File.separator + layer.layerName
            // Example: folderPath "/steps/3" and layer "text1" give "/steps/3/text1", whose mask
            // goes to "/steps/3/text1/mask.png"; mkdirs also creates missing parents.
            val layerFolder = File(layerPath)
            if (!layerFolder.exists()) {
                layerFolder.mkdirs()
            }
            val maskSavePath: String = layerPath + File.separator + MASK_BITMAP_NAME
            val currentSavePath: String = layerPath + File.separator + CURRENT_BITMAP_NAME
            val sourceSavePath: String = layerPath + File.separator + SOURCE_BITMAP_NAME

            // The layer's own data is taken first; the branches then replace its bitmap fields
            // with file paths and write the bitmaps, passing 0 for source, 1 for current and 2 for
            // mask.
            val layerData = layer.transform()
            // Each type saves only the bitmaps it holds: TextLayer the mask, WatermarkLayer and
            // ClipboardLayer the current bitmap, StickerLayer current and mask, BackgroundLayer
            // current and source, CImageLayer and AddLayer all three.
            if (layer is TextLayer) {
                layerData.maskBitmap = maskSavePath
                EditorUtil.saveStepItemBitmap(layerData, layer.maskBitmap, maskSavePath, 2)
            } else if (layer is CImageLayer) {
                layerData.bitmap = currentSavePath
                layerData.maskBitmap = maskSavePath
                layerData.sourceBitmap = sourceSavePath
                EditorUtil.saveStepItemBitmap(layerData, layer.sourceBitmap, sourceSavePath, 0)
                EditorUtil.saveStepItemBitmap(layerData, layer.bitmap, currentSavePath, 1)
                EditorUtil.saveStepItemBitmap(layerData, layer.maskBitmap, maskSavePath, 2)
            } else if (layer is WatermarkLayer) {
                layerData.bitmap = currentSavePath
                EditorUtil.saveStepItemBitmap(layerData, layer.bitmap, currentSavePath, 1)
            } else if (layer is StickerLayer) {
                layerData.bitmap = currentSavePath
                layerData.maskBitmap = maskSavePath
                EditorUtil.saveStepItemBitmap(layerData, layer.bitmap, currentSavePath, 1)
                EditorUtil.saveStepItemBitmap(layerData, layer.maskBitmap, maskSavePath, 2)
            } else if (layer is BackgroundLayer) {
                layerData.bitmap = currentSavePath
                layerData.sourceBitmap = sourceSavePath
                EditorUtil.saveStepItemBitmap(layerData, layer.bitmap, currentSavePath, 1)
                EditorUtil.saveStepItemBitmap(layerData, layer.sourceBitmap, sourceSavePath, 0)
            } else if (layer is AddLayer) {
                layerData.bitmap = currentSavePath
                layerData.maskBitmap = maskSavePath
                layerData.sourceBitmap = sourceSavePath
                EditorUtil.saveStepItemBitmap(layerData, layer.maskBitmap, maskSavePath, 2)
                EditorUtil.saveStepItemBitmap(layerData, layer.bitmap, currentSavePath, 1)
                EditorUtil.saveStepItemBitmap(layerData, layer.sourceBitmap, sourceSavePath, 0)
            }else if (layer is ClipboardLayer) {
                layerData.bitmap = currentSavePath
                EditorUtil.saveStepItemBitmap(layerData, layer.bitmap, currentSavePath, 1)
            }
            // A layer of any other type is still appended, with no files written and its fields as
            // layer.transform() left them.
            layersData.add(layerData)
        }
    }
}
