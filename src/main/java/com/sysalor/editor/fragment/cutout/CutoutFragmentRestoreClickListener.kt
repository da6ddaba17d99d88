/*
 * Handles a tap on the restore tool, mirroring the lasso handler but with a third option. Unless
 * the doodle view is scrolling, it switches to restore and sets the option icon and seek bar from
 * the restore size, offset or alpha in doodleSize, chosen by sizeOptType.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class CutoutFragmentRestoreClickListener(private val fragment: CutoutFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.doodleView?.isScrolling == true) {
            return
        }
        fragment.switchToRestore()
        // Types 5, 6 and 7 all carry over, so an alpha selection stays selected when returning to
        // restore. The values come from the restore fields, not the lasso ones; for example, type
        // 6 shows restoreOffset.
        if (fragment.sizeOptType == 5 || fragment.sizeOptType == 6 || fragment.sizeOptType == 7) {
            when (fragment.sizeOptType) {
                5 -> {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        .setImageResource(R.drawable.e_ic_pop_size)
                    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                        .setProgress(
                            fragment.doodleSize.restoreSize
                        )
                }
                6 -> {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        .setImageResource(R.drawable.e_ic_pop_offset)
                    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                        .setProgress(
                            fragment.doodleSize.restoreOffset
                        )
                }
                7 -> {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        .setImageResource(R.drawable.e_ic_pop_alpha)
                    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                        .setProgress(
                            fragment.doodleSize.restoreAlpha / 255 * 200
                        )
                }
            }
        } else {
            // Any other type falls back to 5, the size option, so the icon and seek bar match a
            // type this handler knows.
            fragment.sizeOptType = 5
            fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                .setImageResource(R.drawable.e_ic_pop_size)
            fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress(
                fragment.doodleSize.restoreSize
            )
        }
    }
}
