/*
 * Sets control visibility from the keypad height, isAdjust, adjustStatus and whether the bottom
 * bar is visible. It then refreshes the seek bar progress when the height is non-zero.
 */
package com.sysalor.editor.activity

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

internal class ReplaceBgActivityGlobalLayoutUpdater(
    val activity: ReplaceBgActivity
) : (Int) -> Unit {
    override fun invoke(keypadHeight: Int) {
        val adjustStatus = activity.viewModel.adjustStatus

        val rlSeekBar = activity.findViewById<GreatSeekBar>(R.id.seek_bar)
        // Outside adjust mode, a keypadHeight of 0 hides the seek bar and 600 shows it. In adjust
        // mode, only an adjustStatus of 3 hides it.
        val adjusting = if (activity.isAdjust) {
            // 正在调整
            adjustStatus == 3
        } else {
            // 没有调整
            keypadHeight == 0
        }
        rlSeekBar.visibility = if (adjusting) View.INVISIBLE else View.VISIBLE

        // The enter-adjust button is visible only when the height is non-zero and the bottom bar
        // is visible. In every other case it is invisible but still takes space.
        if (keypadHeight != 0) {
            val clBottomBar = activity.findViewById<ConstraintLayout>(R.id.cl_bottom_bar)
            if (clBottomBar.isVisible) {
                activity.findViewById<AppCompatImageView>(R.id.iv_enter_adjust).visibility =
                    View.VISIBLE
            } else {
                activity.findViewById<AppCompatImageView>(R.id.iv_enter_adjust).visibility =
                    View.INVISIBLE
            }
        } else {
            activity.findViewById<AppCompatImageView>(R.id.iv_enter_adjust).visibility =
                View.INVISIBLE
        }

        val ivAddBg = activity.findViewById<AppCompatImageView>(R.id.iv_add_bg)
        // Uses GONE so that the add-background button gives up its layout space during adjust
        // mode.
        ivAddBg.visibility = if (activity.isAdjust) View.GONE else View.VISIBLE

        if (keypadHeight != 0) {
            activity.updateSeekBarProgress()
        }
    }
}
