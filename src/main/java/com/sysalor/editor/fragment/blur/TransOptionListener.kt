/*
 * Click handler that sets sub-mode 5, swaps the icon, loads the seek bar from the transition value
 * of the current function, then closes the popup.
 */
package com.sysalor.editor.fragment.blur

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class TransOptionListener(
        private val fragment: BlurFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.subMode = 5

        fragment.view?.findViewById<AppCompatImageView>(R.id.iv_op_icon)?.setImageResource(R.drawable.e_ic_pop_trans)

        // 1: circle transition, 2: line transition
        when (fragment.currentFun) {
            // The value is halved for the bar, so the 100 default gives 50. This branch keys on
            // currentFun, not the blur view mode, so other functions leave the bar unchanged.
            1 -> fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).setProgress((fragment.blurView?.transCircleValue ?: 100f) / 2)
            2 -> fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).setProgress((fragment.blurView?.transLineValue ?: 100f) / 2)
        }

        fragment.optWindow?.dismiss()
    }
}
