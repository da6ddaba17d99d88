/*
 * Loads a newly picked image into the editor. It stores the uri in the view model, decodes the
 * bitmap on the IO dispatcher, and puts it into the first layer with its adjustments reset. It
 * then adds a step and resizes and recenters the canvas to the new bitmap.
 */
package com.sysalor.editor.activity

import android.net.Uri

import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.params.AdjustParams

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EditorActivityAddStepItemTask(
    private val activity: EditorActivity,
    private val uri: Uri,
) {
    suspend fun run() {
        activity.homeViewModel.inputImageUri.value = uri

        withContext(Dispatchers.Main) {
            activity.editorView?.apply {
                val bitmap = withContext(Dispatchers.IO) { BitmapUtil.getDecodeBitmap(activity, uri) }
                // This needs a non-empty layers list whose first entry is a BackgroundLayer;
                // otherwise the index or the cast throws.
                val oldLayer = layers[0] as BackgroundLayer
                oldLayer.updateSourceBitmap(bitmap)
                oldLayer.adjustParams.set(AdjustParams())

                addStepItem(layers, false)

                updateCanvasSize(bitmap.width, bitmap.height)
                fitCenter()
            }
        }
    }
}
