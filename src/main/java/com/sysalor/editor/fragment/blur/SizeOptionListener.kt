/*
 * Click handler that sets sub-mode 0, swaps the icon, loads the seek bar with the brush size of
 * the current mask mode, then closes the popup.
 */
package com.sysalor.editor.fragment.blur

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class SizeOptionListener(
    private val fragment: BlurFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.subMode = 0

        fragment.view?.findViewById<AppCompatImageView>(R.id.iv_op_icon)?.setImageResource(R.drawable.e_ic_pop_size)

        // 3: mask eraser, 4: mask restore
        when (fragment.blurView?.currentMode) {
            // Brush size goes to the bar unscaled, and a null blur view gives 0. Modes other than
            // 3 and 4 leave the bar as it was.
            3 -> fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).setProgress(fragment.blurView?.maskEraserBrushSize?:0f)
            4 -> fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).setProgress(fragment.blurView?.maskRestoreBrushSize?:0f)
        }

        fragment.optWindow?.dismiss()
    }
}
