/*
 * Saves the edited image while a saving overlay is shown. The editor renders a bitmap, which is
 * written to the intent's data path if one is present. The bitmap is then passed to the export
 * service on the main thread.
 */
package com.sysalor.editor.activity

import android.view.View
import androidx.core.view.isVisible
import com.sysalor.common.util.BitmapUtil
import com.sysalor.component.service.export.wrap.ExportServiceWrap
import com.sysalor.editor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun EditorActivity.saveWithProgress() {
    // 显示保存中界面
    val clSaving = findViewById<View>(R.id.cl_saving)
    clSaving.visibility = View.VISIBLE
    withContext(Dispatchers.IO) {
        saveCachedBitmap()
    }
    // Keeps the overlay up for half a second after saving finishes.
    delay(500)
    findViewById<View>(R.id.cl_saving)?.let {
        it.isVisible = false
    }
}

suspend fun EditorActivity.saveCachedBitmap() {
    cachedBitmap = editorView?.save()
    cachedBitmap?.run {
        intent.data?.let {
            BitmapUtil.saveBitmap(this, it.path)
        }
        withContext(Dispatchers.Main) {
            ExportServiceWrap.exportImage(this@saveCachedBitmap, 10048, this@run)
        }
    }
}
