/*
 * Decodes the image at the result Intent's URI through BitmapUtil on the IO dispatcher, then hands
 * the bitmap to the selected clipboard layer.
 */
package com.sysalor.editor.activity

import android.content.Intent
import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.view.editor.layer.ClipboardLayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ReplaceBgActivity.replaceClipboardBitmapFromResult(data: Intent) {
    val bitmap = withContext(Dispatchers.IO) {
        BitmapUtil.decodeUriAndCorrectDirection(this@replaceClipboardBitmapFromResult, data.data)
    }
    // Nothing changes when editorView is null or the selected layer is not a ClipboardLayer.
    editorView?.apply {
        (selectedLayer as? ClipboardLayer)?.updateBitmap(bitmap)
    }
}
