/*
 * Selects the offset option (sizeOptType 6) from the options popup and then closes the popup. The
 * seek bar is loaded with the offset stored for the current funType, so each tool keeps its own
 * offset.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class OffsetOptClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.sizeOptType = 6
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
            .setImageResource(R.drawable.e_ic_pop_offset)
        // 0 reads the brush offset, 1 the magic refine offset, 2 the smart eraser offset, 3 the
        // eraser offset and 4 the restore offset; any other funType leaves the bar's progress as
        // it was.
        when (fragment.funType) {
            0 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    .progress = fragment.doodleSize.brushOffset
            }
            3 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    .progress = fragment.doodleSize.eraserOffset
            }
            4 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    .progress = fragment.doodleSize.restoreOffset
            }
            2 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    .progress = fragment.doodleSize.smartEraserOffset
            }
            1 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    .progress = fragment.doodleSize.magicRefineOffset
            }
        }
        // With no popup open, the call is skipped.
        fragment.optWindow?.dismiss()
    }
}
