package com.sysalor.editor.activity

import androidx.core.view.isVisible
import android.widget.FrameLayout
import com.sysalor.editor.R

class OnlineBgPaletteCloseListener(
    private val activity: ReplaceBgActivity
) : () -> Unit {
    /**
     * Collapses the color fragment and hides the picker frame; a missing frame is skipped.
     */
    override fun invoke() {
        activity.colorFragment?.setExpand(false)
        activity.findViewById<FrameLayout>(R.id.fl_text_color_picker)?.let {
            it.isVisible = false
        }
    }
}
