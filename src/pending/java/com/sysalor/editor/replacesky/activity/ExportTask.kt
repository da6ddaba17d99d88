package com.sysalor.editor.replacesky.activity

import android.app.Activity
import android.view.View

import android.support.v4.media.session.MediaSessionCompat

import com.sysalor.component.service.export.wrap.ExportServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache

import kotlinx.coroutines.withContext

import u.a.l0

suspend fun ReplaceSkyActivity.exportTask() {
    findViewById<View>(R.id.view_loading)?.let { MediaSessionCompat.T0(it, true) }
    val bmp = withContext(l0.b) {
        skyView?.save()
    }
    // Stored even when null, so the ad-close export never reuses an older bitmap.
    cachedBitmap = bmp
    if (null == bmp) {
        // The hide at the end is skipped by this return, so hide here.
        findViewById<View>(R.id.view_loading)?.let { MediaSessionCompat.T0(it, false) }
        return
    }

    if (ReplaceSkyActivity.fromResult) {
        BitmapCache.setOutputBitmap(cachedBitmap)
        setResult(Activity.RESULT_OK)
        finish()
    } else {
        ExportServiceWrap.exportImage(this, ReplaceSkyActivity.sourceType, bmp)
    }

    findViewById<View>(R.id.view_loading)?.let { MediaSessionCompat.T0(it, false) }
}
