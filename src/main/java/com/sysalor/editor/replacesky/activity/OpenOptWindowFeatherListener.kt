/*
 * Handles the feather choice in the options popup. It sets lastY to 1 so later mask-mode changes
 * reload feather, swaps the option icon, loads the brush's feather into the slider and dismisses
 * the popup.
 */
package com.sysalor.editor.replacesky.activity

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.view.sky.SkyView.MaskMode

class OpenOptWindowFeatherListener(private val activity: ReplaceSkyActivity) :
    View.OnClickListener {
    override fun onClick(v: View) {
        activity.lastY = 1
        activity.findViewById<AppCompatImageView>(R.id.iv_op_icon)
            ?.setImageResource(R.drawable.e_ic_pop_feather)
        // Feather times 2.5 gives the progress, with 20 mapping to 50; with no sky view or another
        // mode, the slider keeps its old progress.
        when (activity.skyView?.maskMode) {
            MaskMode.ERASER -> {
                activity.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    ?.setProgress((activity.skyView?.maskEraserFeather ?: 20f) * 2.5f)
            }
            MaskMode.RESTORE -> {
                activity.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    ?.setProgress((activity.skyView?.maskRestoreFeather ?: 20f) * 2.5f)
            }
            else -> {
            }
        }
        activity.optWindow?.dismiss()
    }
}
