/*
 * Handles a tap that opens the opacity option: it sets the option icon to the alpha drawable,
 * loads the seek bar from the sky view's current mask alpha, then dismisses the option popup.
 */
package com.sysalor.editor.replacesky.activity

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.view.sky.SkyView

class OpenOptWindowClickListener(private val activity: ReplaceSkyActivity) : View.OnClickListener {
    override fun onClick(
        v: View
    ) {
        activity.run {
            lastY = 3
            findViewById<AppCompatImageView>(R.id.iv_op_icon)?.setImageResource(R.drawable.e_ic_pop_alpha)
            // Alpha (0..255) is shown on the seek bar as a 0..100 progress
            when (skyView?.maskMode) {
                SkyView.MaskMode.ERASER -> {
                    // For example, an alpha of 127.5 gives progress 50, and the 255 fallback gives
                    // 100.
                    findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.setProgress(
                        (skyView?.maskEraserAlpha ?: 255f) / 2.55f)
                }
                SkyView.MaskMode.RESTORE -> {
                    findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.setProgress(
                        (skyView?.maskRestoreAlpha ?: 255f) / 2.55f)
                }
                else -> {}
            }
            optWindow?.dismiss()
        }
    }
}
