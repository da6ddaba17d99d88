/*
 * Switches the option popup to alpha mode. It records mode 3, shows the alpha icon, loads the
 * active mask tool's alpha into the shared seek bar, then closes the popup.
 */
package com.sysalor.editor.fragment.doubleexposure

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

internal class OptWindowAlphaClickListener(private val fragment: DoubleExposureFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.currentOptMode = 3
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon).apply {
            setImageResource(R.drawable.e_ic_pop_alpha)
        }

        // ordinal 2 is the mask eraser, 3 the mask restore brush
        when (fragment.fusionView?.currentFun?.ordinal) {
            2 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).apply {
                    // Scales a 0–255 alpha down to the bar's range: 255, which is also the
                    // fallback when the fusion view is null, shows as 100, and 127.5 shows as 50.
                    progress = (fragment.fusionView?.maskEraserAlphaSize ?: 255f) / 2.55f
                }
            }
            3 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).apply {
                    progress = (fragment.fusionView?.maskRestoreAlphaSize ?: 255f) / 2.55f
                }
            }
        }
        fragment.optWindow?.dismiss()
    }
}
