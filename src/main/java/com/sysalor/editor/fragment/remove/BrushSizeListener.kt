/*
 * Maps the brush seek bar's progress to a brush size on the fragment's remove view. Starting a
 * drag cancels any pending enablePreviewSizeRunnable and turns the size preview on, and ending it
 * posts that runnable again two seconds later.
 */
package com.sysalor.editor.fragment.remove

import android.widget.SeekBar

class BrushSizeListener(private val fragment: RemoveBrushFragment) : SeekBar.OnSeekBarChangeListener {
     override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // The offset follows the menu status: progress 10 gives 85 in status 2, 60 in status 3 and
        // 10 otherwise.
        val size = when {
            fragment.currentStatus == 2 -> progress + 75
            fragment.currentStatus == 3 -> progress + 50
            else -> progress
        }
        fragment.removeView?.setSize(size.toFloat())
    }

     override fun onStartTrackingTouch(seekBar: SeekBar) {
        fragment.removeView?.removeCallbacks(fragment.enablePreviewSizeRunnable)
        fragment.removeView?.enablePreviewSize(true)
    }

     override fun onStopTrackingTouch(seekBar: SeekBar) {
        fragment.removeView?.postDelayed(fragment.enablePreviewSizeRunnable, 2000)
    }
}
