/*
 * Builds the editor's layers for a loaded bitmap. The watermark config is read on the IO
 * dispatcher. A background layer is then added, plus a watermark layer when the config enables it.
 * Running out of memory tears the editor down and finishes the activity.
 */
package com.sysalor.editor.activity

import android.graphics.Bitmap
import android.widget.FrameLayout
import com.sysalor.common.util.BitmapUtil
import com.sysalor.component.service.watermark.wrap.WatermarkWrap
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.WatermarkLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun EditorActivity.initWatermarkLayers(bitmap: Bitmap) {
    editorView?.let { editorView ->
        try {
            val config = withContext(Dispatchers.IO) {
                WatermarkWrap.getWatermarkConfig()
            }

            //添加背景图
            val backgroundLayer = BackgroundLayer(editorView, bitmap).init().apply { editorView.addLayer(this) }

            if (config.showEditorWatermark) {
                //添加水印layer
                val watermarkLayer = config.watermarkIcon?.let {
                    // The watermark layer gets its own mutable copy, so edits to it never touch
                    // the config's icon bitmap.
                    val watermarkBitmap = it.copy(it.config, true)
                    WatermarkLayer(editorView, watermarkBitmap).init()
                }
                if (watermarkLayer != null) {
                    editorView.addLayer(watermarkLayer)
                }
                editorView.refresh()
            }

            // The listener hears only about the background layer, after any watermark layer is
            // added.
            editorView.onLayerAddListener?.invoke(backgroundLayer)

            showLoadingView(false)
        } catch (e: OutOfMemoryError) {//图片过大，内存不足
            showLoadingView(false)
            e.printStackTrace()
            this.editorView?.release(false)
            BitmapUtil.recycle(bitmap)
            findViewById<FrameLayout>(R.id.fl_editor).removeAllViews()
            this.editorView = null
            finish()
        }
    }
}
