/*
 * Same effect as InitSkyViewTransformObserver: writes the truncated value into tv_transform_value
 * and calls changeStatus(3), so that label must exist.
 */
package com.sysalor.editor.replacesky.activity

import android.widget.TextView
import androidx.lifecycle.Observer
import com.sysalor.editor.R

class InitSkyViewTransformSecondObserver(private val activity: ReplaceSkyActivity) :
    Observer<Float> {
    override fun onChanged(value: Float) {
        activity.findViewById<TextView>(R.id.tv_transform_value)!!.text = value.toInt().toString()
        activity.changeStatus(3)
    }
}
