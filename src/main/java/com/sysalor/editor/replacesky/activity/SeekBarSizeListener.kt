/*
 * Drives changeSize from a size seek bar. While it moves, the current progress is passed with
 * false. On release, the progress of R.id.seek_bar is passed with true. fromUser is not checked,
 * so changes made from code also reach changeSize.
 */
package com.sysalor.editor.replacesky.activity

import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class SeekBarSizeListener(private val activity: ReplaceSkyActivity) :
    GreatSeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {}

    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
        seekBar?.let {
            activity.changeSize(it.getProgress(), false)
        }
    }

    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
        activity.findViewById<GreatSeekBar>(R.id.seek_bar)?.let {
            activity.changeSize(it.getProgress(), true)
        }
    }
}
