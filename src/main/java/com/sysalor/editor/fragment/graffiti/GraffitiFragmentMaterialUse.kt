package com.sysalor.editor.fragment.graffiti

import com.sysalor.editor.bean.MaterialDataItemBean

suspend fun GraffitiFragment.clickUseGraffitiMaterial(materialDataItemBean: MaterialDataItemBean) {
    // Patterns are cleared and then refilled, so the layer holds only this material's bitmaps.
    viewModel.getGraffitiBitmaps(materialDataItemBean) {
        graffitiLayer?.patterns?.clear()
        graffitiLayer?.patterns?.addAll(it)
        graffitiLayer?.mode = 11
        editorView?.refresh()
    }
}
