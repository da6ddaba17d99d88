/*
 * Loads the pattern bitmaps for a graffiti material through the view model. In the callback, it
 * replaces the layer's patterns, switches to pattern-brush mode and redraws.
 */
package com.sysalor.editor.fragment.graffiti

import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.view.editor.layer.Layer

suspend fun GraffitiFragment.clickUseGraffitiMaterial(materialDataItemBean: MaterialDataItemBean) {
    viewModel.getGraffitiBitmaps(materialDataItemBean) {
        // Clearing before addAll keeps patterns from an earlier material from mixing in.
        graffitiLayer?.patterns?.clear()
        graffitiLayer?.patterns?.addAll(it)
        graffitiLayer?.mode = Layer.MODE_GRAFFITI_BRUSH_PATTERN
        editorView?.refresh()
    }
}
