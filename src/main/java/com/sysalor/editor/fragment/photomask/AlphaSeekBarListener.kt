/*
 * Applies seek bar progress to the fragment's shape layer as an alpha value and redraws the
 * editor, but only when the user moved the bar.
 */
package com.sysalor.editor.fragment.photomask

import com.sysalor.common.view.GreatSeekBar

class AlphaSeekBarListener (private val fragment: PhotoMaskFragment) : GreatSeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
        if (!fromUser) {
            return
        }
        // A progress of 100 gives 255, and 50 gives 127.5, which truncates to 127.
        fragment.shapeLayer?.setLayerAlpha((progress * 2.55f).toInt())
        fragment.editorView?.refresh()
    }

    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
    }
}
