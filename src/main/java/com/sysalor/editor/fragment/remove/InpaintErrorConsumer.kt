/*
 * Error handler for an inpaint stream. It does the same cleanup as the completion action: it
 * cancels the countdown, then on the main thread hides the progress bar, unlocks and re-enables
 * full gestures. The Throwable itself is neither logged nor shown.
 */
package com.sysalor.editor.fragment.remove

import android.view.View
import android.view.View.GONE
import com.sysalor.editor.R
import io.reactivex.functions.Consumer
import kotlinx.coroutines.Dispatchers

class InpaintErrorConsumer(private val fragment: RemoveBrushFragment) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        fragment.countDownJob?.cancel()
        fragment.launch(Dispatchers.Main) {
            fragment.view?.findViewById<View>(R.id.cl_progress_bar)?.visibility = GONE
            fragment.unLock()
            fragment.removeView?.enableOnlyScale = false
        }
    }
}
