/*
 * Shows the loading view, runs the save and export on the IO dispatcher, then hides the view.
 * Because it touches views, it has to be called on the main thread.
 */
package com.sysalor.editor.activity

import androidx.core.view.isVisible
import android.view.View
import com.sysalor.editor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReplaceBgActivity.saveWithLoading() {
    findViewById<View>(R.id.view_loading)?.let { it.isVisible = true } //显示loading
    withContext(Dispatchers.IO) { saveTempBitmap() }
    findViewById<View>(R.id.view_loading)?.let { it.isVisible = false } //隐藏loading
}
