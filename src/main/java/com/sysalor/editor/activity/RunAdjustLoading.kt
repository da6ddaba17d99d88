package com.sysalor.editor.activity

import android.graphics.Bitmap
import androidx.core.view.isVisible
import android.view.View
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.KeyboardUtil
import com.sysalor.editor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun ReplaceBgActivity.runAdjustLoading() {
    analysis(R.string.anal_rp_bg, R.string.anal_adjust_1)
    KeyboardUtil().hideSoftKeyboard(this)
    // Clearing the project and setting up the steps run on the main thread, since pushing a step
    // sets the undo live data. The function resumes on the caller's context afterwards.
    withContext(Dispatchers.Main) {
        editorView?.clearProject()
        editorView?.apply {
            isLocked = true
            // This makes a mutable ARGB_8888 copy of the foreground bitmap. It is null when the
            // foreground layer has no bitmap.
            copyFgBitmap = foregroundLayer.fBitmap?.copy(Bitmap.Config.ARGB_8888, true)
            addStepItem(layers, false)
            addStepItem(layers, false)
            selectedLayer?.isShowCopy = false
            selectedLayer?.isShowDelete = false
            refresh()
        }
    }
    delay(1000)
    showAdjustStatus()
    // This is skipped when the layout has no view_loading view.
    findViewById<View>(R.id.view_loading)?.let {
        it.isVisible = false
    }
}
