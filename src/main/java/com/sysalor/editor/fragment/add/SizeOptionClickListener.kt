/*
 * Selects size as the mask option, swaps the option icon, copies the stored size for the second
 * layer's mode into the seek bar unscaled and closes the option popup.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class SizeOptionClickListener(private val hostFragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        hostFragment.maskOption = 0

        hostFragment.view?.findViewById<AppCompatImageView>(R.id.iv_op_icon)
            ?.setImageResource(R.drawable.e_ic_pop_size)

        // Mode 3 reads the eraser size and mode 4 the restore size, falling back to 0 when
        // editorView is null; other modes leave the bar alone.
        when (hostFragment.editorView?.layers?.get(1)?.mode) {
            3 -> {
                hostFragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress(hostFragment.editorView?.maskEraserSize ?: 0f);
            }
            4 -> {
                hostFragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress(hostFragment.editorView?.maskRestoreSize ?: 0f)
            }
        }

        hostFragment.optWindow?.dismiss()
    }
}
