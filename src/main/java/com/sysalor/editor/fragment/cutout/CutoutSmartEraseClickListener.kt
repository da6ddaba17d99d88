/*
 * Switches the fragment to smart-erase mode and points the shared option slider and icon at one
 * smart-eraser setting held in sizeOptType. Brush size, offset and tolerance each load their
 * stored value from doodleSize.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

internal class CutoutSmartEraseClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.doodleView?.isScrolling() == true) {
            return
        }
        fragment.switchToSmartErase()
        // 5: brush size, 6: offset, 9: tolerance
        if (fragment.sizeOptType != 5 && fragment.sizeOptType != 6 && fragment.sizeOptType != 9) {
            fragment.sizeOptType = 5
            fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                .setImageResource(R.drawable.e_ic_pop_size)
            fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).progress =
                fragment.doodleSize.smartEraserBrushSize
        } else {
            when (fragment.sizeOptType) {
                // The progress is (smartEraserSize - 40) / 0.6 in float arithmetic, so a size of
                // 70 gives 50, a size of 40 gives 0 and a size of 100 gives 100.
                5 -> {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        .setImageResource(R.drawable.e_ic_pop_size)
                    // map the eraser size back to the seek bar's progress scale
                    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).progress =
                        (fragment.doodleSize.smartEraserSize - 40.0f) / 0.6f
                }
                6 -> {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        .setImageResource(R.drawable.e_ic_pop_offset)
                    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).progress =
                        fragment.doodleSize.smartEraserOffset
                }
                // Tolerance exists only in this mode. The detail-mode listener resets a type of 9
                // back to brush size.
                9 -> {
                    fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        .setImageResource(R.drawable.e_ic_pop_tol)
                    fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).progress =
                        fragment.doodleSize.smartEraserTolerance
                }
            }
        }
    }
}
