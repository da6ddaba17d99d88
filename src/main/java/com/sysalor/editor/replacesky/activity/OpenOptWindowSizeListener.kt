/*
 * Handles the size choice in the popup. It sets lastY to 0 so InitSkyViewMaskModeListener later
 * reloads size, shows the size icon, copies the brush size into the slider unscaled and dismisses
 * the popup.
 */
package com.sysalor.editor.replacesky.activity

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.view.sky.SkyView.MaskMode

class OpenOptWindowSizeListener(private val activity: ReplaceSkyActivity): View.OnClickListener {
    override fun onClick(v: View) {
        activity.lastY = 0
        activity.findViewById<AppCompatImageView>(R.id.iv_op_icon)?.setImageResource(R.drawable.e_ic_pop_size)
        // Only eraser and restore modes update the slider; a null sky view makes maskMode null and
        // takes the empty branch.
        when (activity.skyView?.maskMode) {
            MaskMode.ERASER -> {
                activity.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    ?.setProgress((activity.skyView?.maskEraserSize
                        ?: 0f)
                    )
            }
            MaskMode.RESTORE -> {
                activity.findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    ?.setProgress((activity.skyView?.maskRestoreSize
                        ?: 0f)
                    )
            }
            else -> {
            }
        }
        activity.optWindow?.dismiss()
    }
}
