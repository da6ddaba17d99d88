/*
 * Click handler that sets sub-mode 1, swaps the icon, loads the seek bar from the mask feather of
 * the current mode, then closes the popup.
 */
package com.sysalor.editor.fragment.blur

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class FeatherOptionListener(private val fragment: BlurFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.subMode = 1

        fragment.view?.findViewById<AppCompatImageView>(R.id.iv_op_icon)?.setImageResource(R.drawable.e_ic_pop_feather)

        // 3: mask eraser, 4: mask restore
        when (fragment.blurView?.currentMode) {
            // Feather is multiplied by 2.5 for the bar: the 20 default gives 50 and 40 gives 100.
            // Modes other than 3 and 4 leave the bar unchanged.
            3 -> fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).setProgress((fragment.blurView?.maskEraserFeatherSize
                ?: 20f) * 2.5f)
            4 -> fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).setProgress((fragment.blurView?.maskRestoreFeatherSize
                ?: 20f) * 2.5f)
        }

        fragment.optWindow?.dismiss()
    }
}
