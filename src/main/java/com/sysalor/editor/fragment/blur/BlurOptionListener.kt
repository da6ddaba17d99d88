/*
 * Click handler that sets sub-mode 4, shows the blur icon, loads the seek bar from blurValue, and
 * closes the option popup.
 */
package com.sysalor.editor.fragment.blur

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class BlurOptionListener(private val fragment: BlurFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.subMode = 4

        fragment.view?.findViewById<AppCompatImageView>(R.id.iv_op_icon)?.setImageResource(R.drawable.e_ic_pop_blur)

        // Progress is (value − 2) × 20, so the 4.5 default gives 50 and 2 gives 0.
        fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).setProgress(((fragment.blurView?.blurValue?:4.5f) - 2f) * 20)

        fragment.optWindow?.dismiss()
    }
}
