package com.sysalor.editor.activity

import androidx.core.view.isVisible
import android.widget.FrameLayout
import com.sysalor.editor.R
import com.sysalor.editor.fragment.bg.OnlineBgFragment

class OnlineBgPaletteOpenListener(
    private val activity: ReplaceBgActivity
) : () -> Unit {
    /**
     * Shows the picker frame if present, hides the keyboard, then clears focus on
     * an attached online fragment.
     */
    override fun invoke() {
        activity.findViewById<FrameLayout>(R.id.fl_text_color_picker)?.let {
            it.isVisible = true
        }
        activity.keyboardUtil.hideSoftKeyboard(activity)
        (activity.supportFragmentManager.findFragmentById(R.id.frag_online) as OnlineBgFragment?)?.clearFocus()
    }
}
