/*
 * Switches the fragment to detail mode and points the shared option slider and its icon at one
 * refine setting chosen by sizeOptType. Each setting reads its stored value from doodleSize.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

internal class CutoutSizeOptClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.doodleView?.isScrolling() == true) {
            return
        }
        fragment.switchToDetail()
        // 5: brush size, 6: offset
        if (fragment.sizeOptType != 5 && fragment.sizeOptType != 6) {
            fragment.sizeOptType = 5
            fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                .setImageResource(R.drawable.e_ic_pop_size)
            fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).progress =
                fragment.doodleSize.magicRefineSize
        } else {
            // A valid type is kept. Only the icon and progress are reloaded, because the
            // smart-erase listener writes its own values into the same slider.
            when (fragment.sizeOptType) {
                5 -> {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        .setImageResource(R.drawable.e_ic_pop_size)
                    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).progress =
                        fragment.doodleSize.magicRefineSize
                }
                6 -> {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        .setImageResource(R.drawable.e_ic_pop_offset)
                    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).progress =
                        fragment.doodleSize.magicRefineOffset
                }
            }
        }
    }
}
