/*
 * Saves the sky view's image off the main thread while the loading view is shown, and caches the
 * result on the activity. It then either returns the image as the activity result or passes it to
 * export.
 */
package com.sysalor.editor.replacesky.activity

import android.app.Activity
import android.view.View

import androidx.core.view.isVisible

import com.sysalor.component.service.export.wrap.ExportServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReplaceSkyActivity.exportTask() {
    findViewById<View>(R.id.view_loading)?.let { it.isVisible = true }
    // The save runs on the IO dispatcher. A missing sky view or a null save result gives null.
    val bmp = withContext(Dispatchers.IO) {
        skyView?.save()
    }
    cachedBitmap = bmp
    if (null == bmp) {
        findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
        return
    }

    // When the activity was opened for a result, the bitmap goes through BitmapCache rather than
    // being exported.
    if (ReplaceSkyActivity.fromResult) {
        BitmapCache.outputBitmap = cachedBitmap
        setResult(Activity.RESULT_OK)
        finish()
    } else {
        ExportServiceWrap.exportImage(this, ReplaceSkyActivity.sourceType, bmp)
    }

    findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
}
