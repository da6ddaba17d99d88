package com.sysalor.editor.activity

import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import com.sysalor.editor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ReplaceBgActivity.saveWithLoading() {
    findViewById<View>(R.id.view_loading)?.let { MediaSessionCompat.T0(it, true) } //显示loading
    // Saving runs on IO. The loading view hides only if saving returns normally.
    withContext(Dispatchers.IO) { saveTempBitmap() }
    findViewById<View>(R.id.view_loading)?.let { MediaSessionCompat.T0(it, false) } //隐藏loading
}
