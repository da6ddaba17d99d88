package com.sysalor.editor.activity

import android.support.v4.media.session.MediaSessionCompat
import android.widget.FrameLayout
import com.sysalor.editor.R
import com.sysalor.editor.fragment.bg.OnlineBgFragment

class InitOnlineBgLambda2(
    private val activity: ReplaceBgActivity
) : () -> Unit {
    /**
     * Passes true to T0 for the picker frame if present, hides the keyboard, then clears focus on
     * an attached online fragment.
     */
    override fun invoke() {
        activity.findViewById<FrameLayout>(R.id.fl_text_color_picker)?.let {
            MediaSessionCompat.T0(it, true)
        }
        activity.keyboardUtil.hideSoftKeyboard(activity)
        (activity.supportFragmentManager.findFragmentById(R.id.frag_online) as OnlineBgFragment?)?.clearFocus()
    }
}
