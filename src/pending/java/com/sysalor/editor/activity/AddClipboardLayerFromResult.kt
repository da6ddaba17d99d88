package com.sysalor.editor.activity

import android.content.Intent
import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.view.editor.layer.ClipboardLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun ReplaceBgActivity.addClipboardLayerFromResult(data: Intent) {
    val bitmap = withContext(Dispatchers.IO) {
        BitmapUtil.decodeUriAndCorrectDirection(this@addClipboardLayerFromResult, data.data)
    }
    // This throws if mEditorView is null. The addLayer and selectLayer calls below are only
    // reached with a non-null view.
    val layer = ClipboardLayer(mEditorView!!, bitmap, data.data).init()
    mEditorView?.addLayer(layer)
    mEditorView?.selectLayer(layer)

    // Colour transfer uses the layer at index 0, not the new layer. It is skipped if there are no
    // layers or that layer has no source bitmap.
    mEditorView?.layers?.get(0)?.sourceBitmap?.let {
        colorTransfer(it)
    }
}
