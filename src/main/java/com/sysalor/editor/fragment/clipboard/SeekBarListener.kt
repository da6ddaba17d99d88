/*
 * Routes seek bar changes by the fragment's currentFun: values 6 and 7 update margin or corner
 * radius live while the user drags, and any other value applies background blur only when the drag
 * ends.
 */
package com.sysalor.editor.fragment.clipboard

import com.sysalor.common.view.GreatSeekBar

class SeekBarListener(private val fragment: ClipboardFragment) : GreatSeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
        // Calls to setProgress from code arrive with fromUser false and are ignored, so moving the
        // bar that way leaves margins and corners alone.
        if (fromUser) {
            when (fragment.currentFun) {
                6 -> {
                    fragment.marginSize = progress
                    fragment.updateLayersMargin(progress)
                }
                7 -> {
                    fragment.cornerRadius = progress
                    fragment.updateLayersCorner(progress)
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {}

    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
        when (fragment.currentFun) {
            6, 7 -> {}
            else -> {
                // A null seek bar falls back to 30; the float progress is truncated, so 42.7
                // becomes 42.
                fragment.blurProgress = (seekBar?.getProgress() ?: 30f).toInt()
                fragment.updateBackgroundBlur(fragment.blurProgress)
            }
        }
    }

}
