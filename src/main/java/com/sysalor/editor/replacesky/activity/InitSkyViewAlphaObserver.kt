/*
 * Writes each alpha value into tv_alpha_value as a truncated integer (12.7 shows as "12"), then
 * calls changeStatus(4); a missing label is skipped.
 */
package com.sysalor.editor.replacesky.activity

import android.widget.TextView
import androidx.lifecycle.Observer
import com.sysalor.editor.R

class InitSkyViewAlphaObserver(private val activity: ReplaceSkyActivity) :
    Observer<Float> {
    override fun onChanged(value: Float) {
        activity.findViewById<TextView>(R.id.tv_alpha_value)?.text = value.toInt().toString()
        activity.changeStatus(4)
    }
}
