/*
 * Sends drags of the mask brush seek bar to the SkyView. activity.lastY picks the property: 0 is
 * size, 1 is feather, 3 is alpha. The SkyView mask mode picks whether the eraser or the restore
 * brush gets the value. Show mode is on only between touch start and touch stop, and each change
 * calls refresh.
 */
package com.sysalor.editor.replacesky.activity

import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.view.sky.SkyView

class SeekBarModeListener(private val activity: ReplaceSkyActivity) :
    GreatSeekBar.OnSeekBarChangeListener {
    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
        activity.skyView?.setShowMode(true)
        activity.skyView?.refresh()
    }

    override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
        // Progress set from code is ignored, so moving the bar from code never changes a brush.
        if (!fromUser) {
            return
        }
        // Any other lastY value, such as 2, changes nothing.
        when (activity.lastY) {
            0 -> {
                when (activity.skyView?.getMaskMode()) {
                    SkyView.MaskMode.ERASER -> {
                        activity.skyView?.setMaskEraserSize(progress)
                    }

                    SkyView.MaskMode.RESTORE -> {
                        activity.skyView?.setMaskRestoreSize(progress)
                    }

                    else -> {}
                }
                activity.skyView?.refresh()
            }

            1 -> {
                when (activity.skyView?.getMaskMode()) {
                    SkyView.MaskMode.ERASER -> {
                        // Feather is progress divided by 2.5; for example, a progress of 50 gives
                        // 20.
                        activity.skyView?.setMaskEraserFeather(progress / 2.5f)
                    }

                    SkyView.MaskMode.RESTORE -> {
                        activity.skyView?.setMaskRestoreFeather(progress / 2.5f)
                    }

                    else -> {}
                }
                activity.skyView?.refresh()
            }


            3 -> {
                when (activity.skyView?.getMaskMode()) {
                    SkyView.MaskMode.ERASER -> {
                        // Alpha is progress times 2.55, so a progress of 100 gives 255 and 50
                        // gives 127.5.
                        activity.skyView?.setMaskEraserAlpha(progress * 2.55f)
                    }
                    SkyView.MaskMode.RESTORE -> {
                        activity.skyView?.setMaskRestoreAlpha(progress * 2.55f)
                    }
                    else -> {}
                }
                activity.skyView?.refresh()
            }
        }
    }

    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
        activity.skyView?.setShowMode(false)
        activity.skyView?.refresh()
    }
}
