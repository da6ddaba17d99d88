/*
 * Switches the option popup to brush-size mode. It records mode 0, shows the size icon, copies the
 * active mask tool's brush size into the shared seek bar unscaled, then closes the popup.
 */
package com.sysalor.editor.fragment.doubleexposure

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

internal class OptWindowBrushClickListener(private val fragment: DoubleExposureFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.currentOptMode = 0
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon).apply {
            setImageResource(R.drawable.e_ic_pop_size)
        }

        // ordinal 2 is the mask eraser, 3 the mask restore brush
        when (fragment.fusionView?.currentFun?.ordinal) {
            2 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).apply {
                    progress = fragment.fusionView?.maskEraserBrushSize ?: 0f
                }
            }
            3 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).apply {
                    progress = fragment.fusionView?.maskRestoreBrushSize ?: 0f
                }
            }
        }
        fragment.optWindow?.dismiss()
    }
}
