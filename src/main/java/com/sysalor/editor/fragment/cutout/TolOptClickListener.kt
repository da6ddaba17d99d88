/*
 * Selects the tolerance option (sizeOptType 9): it sets the tolerance icon, enables the option
 * seek bar and dismisses the options popup.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class TolOptClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.sizeOptType = 9
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
            .setImageResource(R.drawable.e_ic_pop_tol)
        fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).isEnabled = true
        // The bar is refilled only in funType 2; in other modes it keeps its current progress.
        if (fragment.funType == 2) {
            fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                .progress = (fragment.doodleSize.smartEraserSize - 40) / 0.6f
        }
        fragment.optWindow?.dismiss()
    }
}
