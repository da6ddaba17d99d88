/*
 * Reads the watermark config on the IO dispatcher, waits 200 ms, then, only if the editor
 * watermark is enabled and the editor view exists, adds the watermark layer, selects the topmost
 * clipboard layer and refreshes the view.
 */
package com.sysalor.editor.activity

import com.sysalor.component.service.watermark.wrap.WatermarkWrap
import com.sysalor.editor.view.editor.layer.ClipboardLayer
import com.sysalor.editor.view.editor.layer.Layer
import com.sysalor.editor.view.editor.layer.WatermarkLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

private suspend fun ReplaceBgActivity.applyWatermarkConfig() {
    val config = withContext(Dispatchers.IO) {
        WatermarkWrap.getWatermarkConfig()
    }
    // The delay runs after the config has loaded, so it does not overlap the IO read.
    delay(200)
    if (config.showEditorWatermark) {
        editorView?.apply {
            // A null watermarkIcon gives no layer, so nothing is added and the delete flag set
            // below is skipped.
            val watermarkLayer = config.watermarkIcon?.let { WatermarkLayer(this, it).init() }
            if (watermarkLayer != null) {
                addLayer(watermarkLayer)
            }
            // Select the topmost clipboard layer, searching from the last layer down
            var clipboardLayer: ClipboardLayer? = null
            for (i in layers.size - 1 downTo 0) {
                val layer: Layer = layers[i]
                if (layer is ClipboardLayer) {
                    clipboardLayer = layer
                    break
                }
            }
            // With no clipboard layer present, the current selection is left unchanged.
            if (clipboardLayer != null) {
                selectLayer(clipboardLayer)
            }
            watermarkLayer?.isShowDelete = true
            refresh()
        }
    }
}
