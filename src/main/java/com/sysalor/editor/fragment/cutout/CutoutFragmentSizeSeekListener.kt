/*
 * Forwards every seek bar progress change to the fragment's updateSize, without checking fromUser.
 * Touch start and stop are ignored.
 */
package com.sysalor.editor.fragment.cutout

import com.sysalor.common.view.GreatSeekBar

class CutoutFragmentSizeSeekListener(private val fragment: CutoutFragment) :
    GreatSeekBar.OnSeekBarChangeListener {

    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
    }

    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
        fragment.updateSize(progress)
    }
}
