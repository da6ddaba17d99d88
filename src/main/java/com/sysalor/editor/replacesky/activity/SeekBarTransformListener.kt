/*
 * On each progress change, reads seek_bar_transform and calls changeSize with half its progress
 * and true; a progress of 60 gives 30f. Touch start and touch stop do nothing.
 */
package com.sysalor.editor.replacesky.activity

import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class SeekBarTransformListener(private val activity: ReplaceSkyActivity) :
    GreatSeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {}

    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
        activity.findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.apply {
            activity.changeSize(getProgress() / 2f, true)
        }
    }

    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {}
}
