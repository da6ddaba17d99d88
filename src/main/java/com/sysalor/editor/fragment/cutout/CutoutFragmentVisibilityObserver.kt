/*
 * Observes a Boolean flag. True hides the option seek bar row and false shows it; an open option
 * window is closed first.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.sysalor.editor.R

class CutoutFragmentVisibilityObserver(
    private val fragment: CutoutFragment
) : Observer<Boolean> {
    override fun onChanged(t: Boolean) {
        if (t) {
            // Closing the window before hiding the row keeps the option window from staying open
            // over a hidden seek bar.
            if (fragment.optWindowShown) {
                fragment.closeOptWindow()
            }
        }
        fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_options_seek_bar).visibility =
            if (t) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }
}
