/*
 * Writes each feather value into tv_feather_value truncated toward zero (12.9 shows as "12"), then
 * calls changeStatus(1); the label must exist, since !! throws otherwise.
 */
package com.sysalor.editor.replacesky.activity

import android.widget.TextView
import androidx.lifecycle.Observer
import com.sysalor.editor.R

class InitSkyViewFeatherObserver(private val activity: ReplaceSkyActivity) :
    Observer<Float> {
    override fun onChanged(value: Float) {
        activity.findViewById<TextView>(R.id.tv_feather_value)!!.text = value.toInt().toString()
        activity.changeStatus(1)
    }
}
