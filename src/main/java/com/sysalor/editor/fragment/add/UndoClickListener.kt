/*
 * Undoes one editor step, retrying while undo returns -1, then reselects the second layer and
 * refreshes the seek bar, mirroring the redo handler.
 */
package com.sysalor.editor.fragment.add

import androidx.core.view.isVisible
import androidx.core.view.isGone
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.editor.R

class UndoClickListener(private val hostFragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        // Because the delayed retry re-enters here, a retry that fires during a touch is dropped
        // and not rescheduled.
        if (hostFragment.isTouching()) {
            return
        }

        hostFragment.view?.findViewById<ConstraintLayout?>(R.id.cl_perspective)?.let {
            if (it.isSelected) {
                hostFragment.view?.findViewById<ConstraintLayout?>(R.id.cl_perspective)
                    ?.performClick()
            }
        }

        // On -1 the loading view shows and the button clicks itself after 1000 ms; any other
        // result hides the loading view.
        when (hostFragment.editorView?.undo()) {
            -1 -> {
                hostFragment.view?.findViewById<View?>(R.id.view_loading)?.let {
                    it.isVisible = true
                }
                v.postDelayed({ v.performClick() }, 1000)
            }
            else -> {
                hostFragment.view?.findViewById<View?>(R.id.view_loading)?.let {
                    it.isGone = true
                }
            }
        }

        hostFragment.editorView?.selectLayer(hostFragment.editorView?.layers?.get(1))
        hostFragment.updateSeekBarProgress()
    }
}
