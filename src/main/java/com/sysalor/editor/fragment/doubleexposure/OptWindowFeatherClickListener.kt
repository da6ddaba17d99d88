/*
 * Switches the option popup to feather mode. It records mode 1, shows the feather icon, loads the
 * active mask tool's feather into the shared seek bar, then closes the popup.
 */
package com.sysalor.editor.fragment.doubleexposure

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

internal class OptWindowFeatherClickListener(private val fragment: DoubleExposureFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.currentOptMode = 1
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon).apply {
            setImageResource(R.drawable.e_ic_pop_feather)
        }

        // ordinal 2 is the mask eraser, 3 the mask restore brush
        when (fragment.fusionView?.currentFun?.ordinal) {
            2 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).apply {
                    // Multiplies feather by 2.5 for the bar: a feather of 40 shows as 100 and 10
                    // shows as 25, while a null fusion view gives 0.
                    progress = (fragment.fusionView?.maskEraserFeatherSize ?: 0f) * 2.5f
                }
            }
            3 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).apply {
                    progress = (fragment.fusionView?.maskRestoreFeatherSize ?: 0f) * 2.5f
                }
            }
        }
        fragment.optWindow?.dismiss()
    }
}
