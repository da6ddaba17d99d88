/*
 * Selects the feather option (sizeOptType 8): it sets the feather icon, enables the option seek
 * bar and dismisses the options popup.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class FeatherOptClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.sizeOptType = 8
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
            .setImageResource(R.drawable.e_ic_pop_feather)
        fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).isEnabled = true
        // Only funType 3 loads eraserFeather into the bar; in other modes the bar keeps its
        // previous progress.
        if (fragment.funType == 3) {
            fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                .progress = fragment.doodleSize.eraserFeather
        }
        fragment.optWindow?.dismiss()
    }
}
