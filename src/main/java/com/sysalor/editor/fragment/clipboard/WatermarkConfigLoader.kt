/*
 * Loads the watermark config on the IO dispatcher and, when it enables the editor watermark and an
 * editor view exists, adds an initialized WatermarkLayer built from the configured icon.
 */
package com.sysalor.editor.fragment.clipboard

import com.sysalor.component.service.watermark.wrap.WatermarkWrap
import com.sysalor.editor.view.editor.layer.WatermarkLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ClipboardFragment.loadWatermarkConfig() {
    val showEditorWatermarkConfig = withContext(Dispatchers.IO) {
        WatermarkWrap.getWatermarkConfig()
    }

    if (showEditorWatermarkConfig.showEditorWatermark) {// 根据开关来添加角标图
        val editorView = editorView

        if (editorView != null) {
            // A null icon adds no layer, but the view is still refreshed.
            showEditorWatermarkConfig.watermarkIcon?.let {
                WatermarkLayer(editorView, it).init()
            }?.let {
                editorView.addLayer(it)
            }

            editorView.refresh()
        }
    }
}
