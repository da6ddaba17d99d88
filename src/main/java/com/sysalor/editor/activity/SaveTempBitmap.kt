/*
 * Renders the editor view through save(ignoreBgLayers) and writes the bitmap to the source image's
 * path. It then hands the same bitmap to the export service on the main thread.
 */
package com.sysalor.editor.activity

import android.net.Uri
import com.sysalor.common.util.BitmapUtil
import com.sysalor.component.service.export.wrap.ExportServiceWrap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReplaceBgActivity.saveTempBitmap(){
    tempBitmap = editorView?.save(ignoreBgLayers)
    // The local copy gives a non-null value for the smart cast. If editorView is null, nothing is
    // saved or exported.
    val bitmap = this.tempBitmap
    if (bitmap != null) {
        // The extra_origin_image_uri extra takes priority over intent.data. With neither, no file
        // is written, but the export still runs.
        val uri = intent.getParcelableExtra<Uri>("extra_origin_image_uri")
            ?: intent.data
        if (uri != null) {
            BitmapUtil.saveBitmap(tempBitmap, uri.path)
        }
        withContext(Dispatchers.Main) {
            ExportServiceWrap.exportImage(this@saveTempBitmap, clickPos, bitmap)
        }
    }
}
