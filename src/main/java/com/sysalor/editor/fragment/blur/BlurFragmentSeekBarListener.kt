/*
 * Routes seek bar events to the blur view according to the fragment's currentFun and subMode.
 * Dragging updates values live for user input only. The start of a drag turns on a preview or mask
 * display. The end of a drag turns that display off and, in subMode 4, applies the final blur
 * value. Branches end with refresh so the view redraws.
 */
package com.sysalor.editor.fragment.blur

import com.sysalor.common.view.GreatSeekBar

internal class BlurFragmentSeekBarListener(private val fragment: BlurFragment) : GreatSeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set from code is ignored, so only user drags change the view.
        if (!fromUser) return
        when (fragment.currentFun) {
            // Functions 1 and 2 update the trans value live only in subMode 5; the blur value is
            // applied on release instead.
            1, 2 -> if (fragment.subMode == 5) fragment.blurView?.updateTransValue(progress)
            3 -> {
                // current mode 3 edits the eraser mask, 4 the restore mask
                when (fragment.subMode) {
                    0 -> {
                        when (fragment.blurView?.getCurrentMode()) {
                            3 -> fragment.blurView?.setMaskEraserBrushSize(progress.toFloat())
                            4 -> fragment.blurView?.setMaskRestoreBrushSize(progress.toFloat())
                        }
                        fragment.blurView?.refresh()
                    }
                    1 -> {
                        when (fragment.blurView?.getCurrentMode()) {
                            // Feather size is progress divided by 2.5, e.g. 50 gives 20.
                            3 -> fragment.blurView?.setMaskEraserFeatherSize(progress / 2.5f)
                            4 -> fragment.blurView?.setMaskRestoreFeatherSize(progress / 2.5f)
                        }
                        fragment.blurView?.refresh()
                    }
                    3 -> {
                        when (fragment.blurView?.getCurrentMode()) {
                            // Alpha is progress times 2.55, e.g. 100 gives 255.
                            3 -> fragment.blurView?.setMaskEraserAlphaSize(progress * 2.55f)
                            4 -> fragment.blurView?.setMaskRestoreAlphaSize(progress * 2.55f)
                        }
                        fragment.blurView?.refresh()
                    }
                }
                // This refresh runs for every subMode, including ones with no matching branch.
                fragment.blurView?.refresh()
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
        when (fragment.currentFun) {
            // Function 0 only redraws at drag start; its blur value is applied on release.
            0 -> fragment.blurView?.refresh()
            1, 2 -> {
                if (fragment.subMode == 5) {
                    // The preview stays on for the drag until onStopTrackingTouch turns it off.
                    fragment.blurView?.setShowPreview(true)
                    fragment.blurView?.refresh()
                }
            }
            3 -> {
                // The mask display stays on until onStopTrackingTouch turns it off.
                fragment.blurView?.setShowMode(true)
                fragment.blurView?.refresh()
            }
        }
    }

    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
        when (fragment.currentFun) {
            0 -> {
                // A null seek bar applies a blur value of 0.
                if (fragment.subMode == 4) fragment.blurView?.updateBlurValue(seekBar?.progress?.toFloat() ?: 0f)
            }
            1, 2 -> {
                if (fragment.subMode == 4) fragment.blurView?.updateBlurValue(seekBar?.progress?.toFloat() ?: 0f)
                // The preview is turned off for functions 1 and 2 whatever the subMode.
                fragment.blurView?.setShowPreview(false)
                fragment.blurView?.refresh()
            }
            3 -> {
                fragment.blurView?.setShowMode(false)
                fragment.blurView?.refresh()
            }
        }
    }
}
