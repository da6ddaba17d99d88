/*
 * Handles the offset choice: sets lastY to 2, shows the offset icon and dismisses the popup,
 * leaving the slider's progress unchanged.
 */
package com.sysalor.editor.replacesky.activity

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.editor.R

class OpenOptWindowOffsetListener(private val activity: ReplaceSkyActivity): View.OnClickListener {
    override fun onClick(v: View) {
        activity.lastY = 2
        activity.findViewById<AppCompatImageView>(R.id.iv_op_icon)?.setImageResource(R.drawable.e_ic_pop_offset)
        activity.optWindow?.dismiss()
    }
}
