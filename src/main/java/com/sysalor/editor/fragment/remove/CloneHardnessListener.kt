/*
 * Derives clone hardness from the remove view's current size minus the seek bar progress, then
 * refreshes; drag start and stop do nothing.
 */
package com.sysalor.editor.fragment.remove

import android.widget.SeekBar

class CloneHardnessListener(private val fragment: RemoveBrushFragment) : SeekBar.OnSeekBarChangeListener {
     override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // With size 80.5 and progress 30, hardness is 50 after truncation.
        fragment.removeView?.setCloneHardness(((fragment.removeView?.size ?: 0f) - progress).toInt())
        fragment.removeView?.refresh()
    }

     override fun onStartTrackingTouch(seekBar: SeekBar?) {}

     override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
