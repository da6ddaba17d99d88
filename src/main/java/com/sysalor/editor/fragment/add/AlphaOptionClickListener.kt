/*
 * Selects alpha as the add fragment's mask option, swaps the option icon, syncs the seek bar to
 * the stored alpha and closes the option popup.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class AlphaOptionClickListener(private val hostFragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        hostFragment.maskOption = 3

        hostFragment.view?.findViewById<AppCompatImageView>(R.id.iv_op_icon)
            ?.setImageResource(R.drawable.e_ic_pop_alpha)

        // Mode 3 uses the eraser alpha and mode 4 the restore alpha; dividing by 2.55 maps 0–255
        // to 0–100, so 127.5 becomes 50.
        when (hostFragment.editorView?.layers?.get(1)?.mode) {
            3 -> {
                hostFragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress((hostFragment.editorView?.maskEraserAlpha ?: 255f) / 2.55f)
            }
            4 -> {
                hostFragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress((hostFragment.editorView?.maskRestoreAlpha ?: 255f) / 2.55f)
            }
        }

        hostFragment.optWindow?.dismiss()
    }
}
