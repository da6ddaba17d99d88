/*
 * Blurs the editor's background layer on the IO dispatcher and puts the blurred bitmap back into
 * that layer.
 */
package com.sysalor.editor.fragment.clipboard

import com.sysalor.editor.view.blur.util.BlurUtil
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ClipboardFragment.applyBackgroundBlur(blurRadius: Float) {
    editorView?.run {
        // The cast throws if layers[0] is not a BackgroundLayer.
        var backgroundLayer = layers[0] as BackgroundLayer
        // Without a source bitmap nothing changes.
        val source = backgroundLayer.sourceBitmap ?: return
        val bitmap = withContext(Dispatchers.IO) {
            BlurUtil.rsBlur(requireContext(), source, blurRadius)
        }
        backgroundLayer.updateBitmap(bitmap)
    }
}
