/*
 * Acts as a 30-second watchdog that cancels skyJob and hides the loading view, switching to the
 * main thread for the view change.
 */
package com.sysalor.editor.replacesky.activity

import android.view.View
import androidx.core.view.isVisible
import com.sysalor.editor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun ReplaceSkyActivity.startTimeoutJob() {
    // If this coroutine is cancelled during the wait, neither step below runs.
    delay(30000)
    skyJob?.cancel()
    withContext(Dispatchers.Main) {
        findViewById<View>(R.id.process_loading)?.isVisible = false
    }
}
