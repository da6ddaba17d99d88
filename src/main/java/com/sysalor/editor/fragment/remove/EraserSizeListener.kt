/*
 * Maps the eraser seek bar's progress to a size on the remove view, with the same preview runnable
 * handling on drag start and stop as the brush listener.
 */
package com.sysalor.editor.fragment.remove

import android.widget.SeekBar

class EraserSizeListener(private val fragment: RemoveBrushFragment) : SeekBar.OnSeekBarChangeListener {
     override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        // Unlike the brush listener there is no status 3 offset: progress 20 gives 95 in status 2
        // and 20 in every other status.
        val size = if (fragment.currentStatus == 2) progress + 75 else progress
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
