/*
 * Puts the selected layer into mask-restore mode when no touch is active. It highlights only the
 * restore icon and label, sets the layer mode, notifies the layer's listener and redraws. It then
 * fills the seek bar from the restore settings, so each brush keeps its own alpha, feather and
 * size.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.layer.Layer

class MaskRestoreClickListener(private val fragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.isTouching()) {
            return
        }
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_eraser).isSelected = false
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_eraser).isSelected = false
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_restore).isSelected = true
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_restore).isSelected = true
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_reverse).isSelected = false
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_reverse).isSelected = false

        // restore mode
        fragment.editorView?.selectedLayer?.apply {
            mode = Layer.MODE_MASK_RESTORE
            onModeChangedListener?.invoke(Layer.MODE_MASK_RESTORE)
            fragment.editorView?.refresh()
        }

        // The conversions match the eraser screen: offset / 2, alpha / 2.55 (default 255 gives
        // 100), and feather and size unchanged.
        when (fragment.maskOption) {
            2 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress((fragment.editorView?.touchOffset ?: 0f) / 2f)
            }
            3 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress((fragment.editorView?.maskRestoreAlpha ?: 255f) / 2.55f)
            }
            1 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress(fragment.editorView?.maskRestoreFeather ?: 20f)
            }
            0 -> {
                // With no editor view, the defaults are offset 0, feather 20 and size 0.
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress(fragment.editorView?.maskRestoreSize ?: 0f)
            }
        }
    }
}
