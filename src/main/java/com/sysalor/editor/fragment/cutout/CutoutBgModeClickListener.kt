/*
 * Cycles the editor backdrop one step per click and stores the step in the fragment's defaultMode.
 * Mode 1 shows a black backdrop, 2 the layer backdrop and 0 a white one. Each branch also sets the
 * mode icon to match the backdrop it applies.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.editor.R

internal class CutoutBgModeClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        // A defaultMode outside 0..2 matches no branch, so the click changes nothing and the cycle
        // stays stuck.
        when (fragment.defaultMode) {
            //透明(白色)到黑色
            0 -> {
                fragment.requireView().findViewById<FrameLayout>(R.id.fl_editor)
                    .setBackgroundResource(R.drawable.e_shape_black)
                fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_cutout_bg_mode)
                    .setImageResource(R.drawable.e_cutout_bg_black)
                // The mode is written after the views change, so one click moves one step: 0
                // becomes 1, and the next click takes branch 1.
                fragment.defaultMode = 1
            }
            //黑色到图层
            1 -> {
                fragment.requireView().findViewById<FrameLayout>(R.id.fl_editor)
                    .setBackgroundResource(R.drawable.e_bg_blank)
                fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_cutout_bg_mode)
                    .setImageResource(R.drawable.e_cutout_bg_layer)
                fragment.defaultMode = 2
            }
            //图层到白色
            2 -> {
                fragment.requireView().findViewById<FrameLayout>(R.id.fl_editor)
                    .setBackgroundResource(R.drawable.e_shape_white)
                fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_cutout_bg_mode)
                    .setImageResource(R.drawable.e_cutout_bg_white)
                fragment.defaultMode = 0
            }
        }
    }
}
