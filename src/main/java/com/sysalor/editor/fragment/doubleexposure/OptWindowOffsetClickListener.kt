/*
 * Switches the option popup to offset mode. It records mode 2, shows the offset icon, loads the
 * active mask tool's offset into the shared seek bar, then closes the popup.
 */
package com.sysalor.editor.fragment.doubleexposure

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

internal class OptWindowOffsetClickListener(private val fragment: DoubleExposureFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.currentOptMode = 2
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon).apply {
            setImageResource(R.drawable.e_ic_pop_offset)
        }

        // ordinal 2 is the mask eraser, 3 the mask restore brush
        when (fragment.fusionView?.currentFun?.ordinal) {
            2 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).apply {
                    // Halves the stored offset for the bar: an offset of 200 shows as 100 and 50
                    // shows as 25, while a null fusion view gives 0.
                    progress = (fragment.fusionView?.eraserOffset ?: 0f) / 2.0f
                }
            }
            3 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).apply {
                    progress = (fragment.fusionView?.restoreOffset ?: 0f) / 2.0f
                }
            }
        }
        fragment.optWindow?.dismiss()
    }
}
