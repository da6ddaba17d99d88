/*
 * When the soft keyboard appears, collapses the color fragment and hides the text color picker
 * frame. When the keyboard hides, nothing changes.
 */
package com.sysalor.editor.activity

import androidx.core.view.isVisible
import android.widget.FrameLayout
import com.sysalor.common.util.KeyboardUtil
import com.sysalor.editor.R

internal class ReplaceBgActivityInitColorFragmentListener(
    val activity: ReplaceBgActivity
) : KeyboardUtil.IKeyBoardVisibleListener {
    override fun onSoftKeyBoardVisible(visible: Boolean, height: Int) {
        if (visible) {
            activity.colorFragment?.setExpand(false)
            activity.findViewById<FrameLayout>(R.id.fl_text_color_picker)?.let {
                it.isVisible = false
            }
        }
    }
}
