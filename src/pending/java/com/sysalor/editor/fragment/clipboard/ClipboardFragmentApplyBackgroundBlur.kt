package com.sysalor.editor.fragment.clipboard

import com.sysalor.editor.view.editor.layer.BackgroundLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ClipboardFragment.applyBackgroundBlur(blurRadius: Float) {
    editorView?.run {
        var backgroundLayer = layers[0] as BackgroundLayer
        // Blurring runs on the IO dispatcher; updateBitmap then runs back on the caller's context.
        val bitmap = withContext(Dispatchers.IO) {
            blurLayerBitmap(backgroundLayer, blurRadius)
        }
        backgroundLayer.updateBitmap(bitmap)
    }
}
