/*
 * Cleanup when an inpaint stream completes: it cancels the fragment's countdown job, then on the
 * main thread hides the progress bar, unlocks the fragment and clears the scale-only restriction
 * on the remove view.
 */
package com.sysalor.editor.fragment.remove

import android.view.View
import android.view.View.GONE
import com.sysalor.editor.R
import io.reactivex.functions.Action
import kotlinx.coroutines.Dispatchers

class InpaintCompleteAction(private val fragment: RemoveBrushFragment) : Action {
    override fun run() {
        fragment.countDownJob?.cancel()
        // UI changes go through Dispatchers.Main because this Action may be called on any thread.
        fragment.launch(Dispatchers.Main) {
            fragment.view?.findViewById<View>(R.id.cl_progress_bar)?.visibility = GONE
            fragment.unLock()
            fragment.removeView?.enableOnlyScale = false
        }
    }
}
