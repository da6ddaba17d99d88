/*
 * Shows the progress overlay and limits the remove view to scaling; InpaintResultConsumer later
 * hides the overlay and lifts the limit.
 */
package com.sysalor.editor.fragment.remove

import androidx.core.view.isVisible
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.editor.R

suspend fun RemoveBrushFragment.startInpaint() {
    view?.findViewById<ConstraintLayout>(R.id.cl_progress_bar)?.let { it.isVisible = true }

    removeView?.setEnableOnlyScale(true)
}
