/*
 * Puts the selected layer into mask-eraser mode when no touch is active. It highlights the eraser
 * icon and label and clears the restore and reverse ones. It then sets the layer mode, notifies
 * the layer's listener and redraws. Finally it loads the seek bar with the eraser's current value
 * for whichever mask option is showing.
 */
package com.sysalor.editor.fragment.add

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.layer.Layer

class MaskEraserClickListener(private val fragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.isTouching()) {
            return
        }
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_eraser).isSelected = true
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_eraser).isSelected = true
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_restore).isSelected = false
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_restore).isSelected = false
        fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_reverse).isSelected = false
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_reverse).isSelected = false

        // eraser mode
        fragment.editorView?.selectedLayer?.apply {
            mode = Layer.MODE_MASK_ERASER
            onModeChangedListener?.invoke(Layer.MODE_MASK_ERASER)
            fragment.editorView?.refresh()
        }

        // Each option turns the stored value into seek bar units: option 2 halves the touch
        // offset, option 3 divides alpha by 2.55 (so 255 shows as 100), and options 1 and 0 pass
        // feather and size through unchanged.
        when (fragment.maskOption) {
            2 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress((fragment.editorView?.touchOffset ?: 0f) / 2f)
            }
            3 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress((fragment.editorView?.maskEraserAlpha ?: 255f) / 2.55f)
            }
            1 -> {
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress(fragment.editorView?.maskEraserFeather ?: 20f)
            }
            0 -> {
                // With no editor view, size falls back to 0 and feather (option 1 above) to 20.
                fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    .setProgress(fragment.editorView?.maskEraserSize ?: 0f)
            }
        }
    }
}
