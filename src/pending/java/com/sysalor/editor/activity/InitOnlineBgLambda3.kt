package com.sysalor.editor.activity

import android.support.v4.media.session.MediaSessionCompat
import android.widget.FrameLayout
import com.sysalor.editor.R

class InitOnlineBgLambda3(
    private val activity: ReplaceBgActivity
) : () -> Unit {
    /**
     * Collapses the color fragment and passes false to T0; a missing frame is skipped.
     */
    override fun invoke() {
        activity.colorFragment?.expand = false
        activity.findViewById<FrameLayout>(R.id.fl_text_color_picker)?.let {
            MediaSessionCompat.T0(it, false)
        }
    }
}
