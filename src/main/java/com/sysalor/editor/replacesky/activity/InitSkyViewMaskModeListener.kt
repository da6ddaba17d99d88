/*
 * When the sky view's mask mode changes, reloads the shared seek_bar_opt_size slider with the new
 * mode's brush setting for the option that lastY selects. That way the slider shows eraser or
 * restore values to match the current mode. lastY 0 reads size, 1 feather and 3 alpha. lastY 2,
 * which the offset listener sets, leaves the slider untouched, as does any other mask mode.
 */
package com.sysalor.editor.replacesky.activity

import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.view.sky.SkyView.MaskMode

class InitSkyViewMaskModeListener(private val activity: ReplaceSkyActivity) :
    Function1<MaskMode, Unit> {
    override fun invoke(maskMode: MaskMode) {
        when (maskMode) {
            MaskMode.ERASER -> {
                when (activity.lastY) {
                    // Size goes to the slider unscaled, falling back to 0 when there is no sky
                    // view.
                    0 -> {
                        activity.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                            ?.setProgress(
                                (activity.skyView?.maskEraserSize
                                    ?: 0f)
                            )
                    }
                    // Feather is scaled by 2.5 into slider units, so a feather of 20 (also the
                    // fallback without a sky view) becomes progress 50.
                    1 -> {
                        activity.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                            ?.setProgress(
                                (activity.skyView?.maskEraserFeather
                                    ?: 20f) * 2.5f
                            )
                    }
                    // Alpha on a 0–255 scale is divided by 2.55 into a percentage: 255 gives 100
                    // and 51 gives 20.
                    3 -> {
                        activity.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                            ?.setProgress(
                                (activity.skyView?.maskEraserAlpha
                                    ?: 255f) / 2.55f
                            )
                    }
                }
            }
            // Same mapping as the eraser branch, but it reads the restore brush's fields, so each
            // mode keeps its own settings.
            MaskMode.RESTORE -> {
                when (activity.lastY) {
                    0 -> {
                        activity.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                            ?.setProgress(
                                (activity.skyView?.maskRestoreSize
                                    ?: 0f)
                            )
                    }
                    1 -> {
                        activity.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                            ?.setProgress(
                                (activity.skyView?.maskRestoreFeather
                                    ?: 20f) * 2.5f
                            )
                    }
                    3 -> {
                        activity.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                            ?.setProgress(
                                (activity.skyView?.maskRestoreAlpha
                                    ?: 255f) / 2.55f
                            )
                    }
                }
            }
            else -> {
            }
        }
    }
}
