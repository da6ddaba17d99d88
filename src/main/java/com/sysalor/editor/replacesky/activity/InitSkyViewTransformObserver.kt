/*
 * Writes each transform value into tv_transform_value as a truncated integer and calls
 * changeStatus(3); the label must exist, since !! throws otherwise.
 */
package com.sysalor.editor.replacesky.activity

import android.widget.TextView
import androidx.lifecycle.Observer
import com.sysalor.editor.R

class InitSkyViewTransformObserver(private val activity: ReplaceSkyActivity) :
    Observer<Float> {
    override fun onChanged(value: Float) {
        activity.findViewById<TextView>(R.id.tv_transform_value)!!.text = value.toInt().toString()
        activity.changeStatus(3)
    }
}
