/*
 * Installs received bitmaps as the graffiti layer's brush patterns, replacing earlier ones, then
 * sets pattern-brush mode and refreshes the editor. An empty list leaves the layer with no
 * patterns.
 */
package com.sysalor.editor.fragment.graffiti

import android.graphics.Bitmap
import com.sysalor.editor.view.editor.layer.Layer

internal class GraffitiFragmentPatternsCallback(private val fragment: GraffitiFragment) : (List<Bitmap>) -> Unit {
    override fun invoke(it: List<Bitmap>) {
        fragment.graffitiLayer?.patterns?.clear()
        fragment.graffitiLayer?.patterns?.addAll(it)
        fragment.graffitiLayer?.mode = Layer.MODE_GRAFFITI_BRUSH_PATTERN
        fragment.editorView?.refresh()
    }
}
