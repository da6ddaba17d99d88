/*
 * Seek bar listener for ReplaceBgActivity. It ignores drag updates and applies the adjustment only
 * when the user releases the bar.
 */
package com.sysalor.editor.activity

import com.sysalor.common.view.GreatSeekBar

class InitSeekBarListener1(
    private val activity: ReplaceBgActivity
) : GreatSeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
    }

    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
    }

    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
        // A null seek bar falls back to progress 0f.
        activity.useAdjust(progress = seekBar?.getProgress() ?: 0f)
    }
}
