/*
 * Switches the cutout fragment to erasing and puts the eraser's last chosen option back on the
 * shared seek bar. Options 5, 6 and 8 are kept as they are, and any other sizeOptType falls back
 * to 5, with the bar showing the eraser size.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class EraseOptClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Clicks that come while the doodle view is scrolling are ignored, so the mode and option
        // stay as they are.
        if (fragment.doodleView?.isScrolling == true) return
        fragment.switchToErase()
        // A type left over from another option, such as 7 or 9, is replaced here by the eraser
        // size option.
        if (fragment.sizeOptType != 5 &&
            fragment.sizeOptType != 6 &&
            fragment.sizeOptType != 8
        ) {
            // Default: Eraser size
            fragment.sizeOptType = 5
            fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                .setImageResource(R.drawable.e_ic_pop_size)
            fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                .progress = fragment.doodleSize.eraserSize
        } else {
            // Each kept option reloads its own stored eraser value, so the bar shows what was last
            // set for that option.
            fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).isEnabled = true
            when (fragment.sizeOptType) {
                5 -> {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        .setImageResource(R.drawable.e_ic_pop_size)
                    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                        .progress = fragment.doodleSize.eraserSize
                }
                6 -> {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        .setImageResource(R.drawable.e_ic_pop_offset)
                    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                        .progress = fragment.doodleSize.eraserOffset
                }
                8 -> {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        .setImageResource(R.drawable.e_ic_pop_feather)
                    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                        .progress = fragment.doodleSize.eraserFeather
                }
            }
        }
    }
}
