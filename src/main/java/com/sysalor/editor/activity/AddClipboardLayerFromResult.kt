package com.sysalor.editor.activity

import android.content.Intent
import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.view.editor.layer.ClipboardLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReplaceBgActivity.addClipboardLayerFromResult(data: Intent) {
    val bitmap = withContext(Dispatchers.IO) {
        BitmapUtil.decodeUriAndCorrectDirection(this@addClipboardLayerFromResult, data.data)
    }
    // This throws if editorView is null. The addLayer and selectLayer calls below are only
    // reached with a non-null view.
    val layer = ClipboardLayer(editorView!!, bitmap, data.data).init()
    editorView?.addLayer(layer)
    editorView?.selectLayer(layer)

    // Colour transfer uses the layer at index 0, not the new layer. It is skipped if there are no
    // layers or that layer has no source bitmap.
    editorView?.layers?.get(0)?.sourceBitmap?.let {
        colorTransfer(it)
    }
}
