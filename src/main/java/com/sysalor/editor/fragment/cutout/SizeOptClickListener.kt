/*
 * Selects the size option (sizeOptType 5), loads the bar with the size stored for the current
 * funType and closes the popup; funType values outside 0 to 4 leave the bar unchanged.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class SizeOptClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        fragment.sizeOptType = 5
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
            .setImageResource(R.drawable.e_ic_pop_size)
        // 0 reads the brush size, 1 the magic refine size, 3 the eraser size and 4 the restore
        // size directly.
        when (fragment.funType) {
            0 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    .progress = fragment.doodleSize.brushSize
            }
            3 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    .progress = fragment.doodleSize.eraserSize
            }
            4 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    .progress = fragment.doodleSize.restoreSize
            }
            // Smart eraser size is mapped back to bar progress by (size - 40) / 0.6, so 40 gives
            // 0, 100 gives 100 and 160 gives 200.
            2 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    .progress = (fragment.doodleSize.smartEraserSize - 40) / 0.6f
            }
            1 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)
                    .progress = fragment.doodleSize.magicRefineSize
            }
        }
        fragment.optWindow?.dismiss()
    }
}
