package com.sysalor.editor.fragment.graffiti

import android.graphics.Bitmap

/**
 * Same steps as the callback in clickUseGraffitiMaterial. Keep the two in step if either changes.
 */
internal class GraffitiFragmentPatternsCallback(private val fragment: GraffitiFragment) : (List<Bitmap>) -> Unit {
    override fun invoke(it: List<Bitmap>) {
        fragment.graffitiLayer?.patterns?.clear()
        fragment.graffitiLayer?.patterns?.addAll(it)
        fragment.graffitiLayer?.mode = 11
        fragment.editorView?.refresh()
    }
}
