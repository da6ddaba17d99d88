/*
 * Selects the alpha option (sizeOptType 7) from the options popup: it shows the alpha icon,
 * enables the option seek bar and closes the popup.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class AlphaOptClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.sizeOptType = 7
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
            .setImageResource(R.drawable.e_ic_pop_alpha)
        fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).isEnabled = true
        // Only funType 4 loads restoreAlpha into the bar, scaled so that an alpha of 255 shows as
        // 200; in other modes the bar keeps its last progress.
        if (fragment.funType == 4) {
            fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                .progress = (fragment.doodleSize.restoreAlpha / 255) * 200
        }
        fragment.optWindow?.dismiss()
    }
}
