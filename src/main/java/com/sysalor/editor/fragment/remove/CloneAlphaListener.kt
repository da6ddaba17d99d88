/*
 * Passes the opacity seek bar's progress straight to the remove view as clone alpha and refreshes
 * it on every change; drag start and stop handle the preview runnable as the size listeners do.
 */
package com.sysalor.editor.fragment.remove

import android.widget.SeekBar

class CloneAlphaListener(private val fragment: RemoveBrushFragment) : SeekBar.OnSeekBarChangeListener {
     override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        fragment.removeView?.setCloneAlpha(progress)
        fragment.removeView?.refresh()
    }

     override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Removing the pending post first keeps a runnable from an earlier drag from firing during
        // this one.
        fragment.removeView?.removeCallbacks(fragment.enablePreviewSizeRunnable)
        fragment.removeView?.enablePreviewSize(true)
    }

     override fun onStopTrackingTouch(seekBar: SeekBar?) {
        fragment.removeView?.postDelayed(fragment.enablePreviewSizeRunnable, 2000)
    }
}
