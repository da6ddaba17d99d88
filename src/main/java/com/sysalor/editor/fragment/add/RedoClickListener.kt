/*
 * Redoes one editor step, retrying while redo returns -1, then reselects the second layer and
 * refreshes the seek bar.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.editor.R

class RedoClickListener(private val hostFragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        if (hostFragment.isTouching()) {
            return
        }

        // A selected perspective panel is clicked first so its own handler runs before the redo.
        hostFragment.view?.findViewById<ConstraintLayout?>(R.id.cl_perspective)?.let {
            if (it.isSelected) {
                hostFragment.view?.findViewById<ConstraintLayout?>(R.id.cl_perspective)
                    ?.performClick()
            }
        }

        // On -1 the loading view shows and this button is re-clicked after 1000 ms, rerunning the
        // whole handler; other results, null included, hide it.
        when (hostFragment.editorView?.redo()) {
            -1 -> {
                hostFragment.view?.findViewById<View?>(R.id.view_loading)?.visibility =
                    View.VISIBLE
                v.postDelayed({ v.performClick() }, 1000)
            }
            else -> {
                hostFragment.view?.findViewById<View?>(R.id.view_loading)?.visibility =
                    View.GONE
            }
        }

        hostFragment.editorView?.selectLayer(hostFragment.editorView?.layers?.get(1))
        hostFragment.updateSeekBarProgress()
    }
}
