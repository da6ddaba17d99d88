/*
 * Selects feather as the mask option, swaps the option icon, syncs the seek bar to the stored
 * feather value for the second layer's mode and closes the option popup.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class FeatherOptionClickListener(private val hostFragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        hostFragment.maskOption = 1

        hostFragment.view?.findViewById<AppCompatImageView>(R.id.iv_op_icon)
            ?.setImageResource(R.drawable.e_ic_pop_feather)

        // Mode 3 uses the eraser feather and mode 4 the restore feather, scaled by 2.5, so the
        // fallback of 20 shows as 50 and 40 shows as 100.
        when (hostFragment.editorView?.layers?.get(1)?.mode) {
            3 -> {
                hostFragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress((hostFragment.editorView?.maskEraserFeather ?: 20f) * 2.5f)
            }
            4 -> {
                hostFragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress(
                        (hostFragment.editorView?.maskRestoreFeather ?: 20f) * 2.5f
                    )
            }
        }

        hostFragment.optWindow?.dismiss()
    }
}
