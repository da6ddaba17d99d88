/*
 * Handles a tap on the lasso tool. While the doodle view is scrolling the tap is ignored.
 * Otherwise it shows the lasso tutorial on first use, switches to lasso, and points the option
 * icon and seek bar at the lasso brush values held in doodleSize.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class CutoutFragmentLassoClickListener(private val fragment: CutoutFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // Ignoring taps mid-scroll keeps a scroll gesture from also changing the tool.
        if (fragment.doodleView?.isScrolling == true) {
            return
        }
        fragment.firstShowLassoTutorial()
        fragment.switchToLasso()
        // Type 5 shows the size icon with brushSize and type 6 shows the offset icon with
        // brushOffset. Any other value, such as 7 left over from the restore tool's alpha option,
        // is reset to 5 because this handler has no alpha branch.
        if (fragment.sizeOptType == 5 || fragment.sizeOptType == 6) {
            when (fragment.sizeOptType) {
                5 -> {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        .setImageResource(R.drawable.e_ic_pop_size)
                    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                        .setProgress(
                        fragment.doodleSize.brushSize
                    )
                }
                6 -> {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        .setImageResource(R.drawable.e_ic_pop_offset)
                    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                        .setProgress(
                        fragment.doodleSize.brushOffset
                    )
                }
            }
        } else {
            fragment.sizeOptType = 5
            fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                .setImageResource(R.drawable.e_ic_pop_size)
            fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress(
                fragment.doodleSize.brushSize
            )
        }
    }
}
