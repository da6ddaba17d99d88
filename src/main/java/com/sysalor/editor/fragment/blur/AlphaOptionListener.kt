/*
 * Click handler that sets sub-mode 3, swaps the option icon, loads the seek bar from the mask
 * alpha of the current mode, then closes the option popup.
 */
package com.sysalor.editor.fragment.blur

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class AlphaOptionListener(private val fragment: BlurFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.subMode = 3

        fragment.view?.findViewById<AppCompatImageView>(R.id.iv_op_icon)?.setImageResource(R.drawable.e_ic_pop_alpha)

        // 3: mask eraser, 4: mask restore
        when (fragment.blurView?.currentMode) {
            // Alpha is divided by 2.55 for the bar: 255 gives 100 and 127.5 gives 50. A null blur
            // view falls back to 255, and other modes leave the bar unchanged.
            3 -> fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).setProgress((fragment.blurView?.maskEraserAlphaSize
                ?: 255f) / 2.55f)
            4 -> fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).setProgress((fragment.blurView?.maskRestoreAlphaSize
                ?: 255f) / 2.55f)
        }

        fragment.optWindow?.dismiss()
    }
}
