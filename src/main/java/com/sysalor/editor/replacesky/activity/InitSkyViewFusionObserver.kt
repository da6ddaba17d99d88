/*
 * Writes each fusion value into tv_fusion_value truncated toward zero (12.9 shows as "12"), then
 * calls changeStatus(2); the label must exist, since !! throws otherwise.
 */
package com.sysalor.editor.replacesky.activity

import android.widget.TextView
import androidx.lifecycle.Observer
import com.sysalor.editor.R

class InitSkyViewFusionObserver(private val activity: ReplaceSkyActivity) :
    Observer<Float> {
    override fun onChanged(value: Float) {
        activity.findViewById<TextView>(R.id.tv_fusion_value)!!.text = value.toInt().toString()
        activity.changeStatus(2)
    }
}
