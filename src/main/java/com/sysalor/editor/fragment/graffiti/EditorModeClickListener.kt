/*
 * Steps the graffiti layer's graffitiMode on each click of the mode button, swaps the button's
 * icon and redraws the editor. Nothing happens when the fragment has no graffiti layer.
 */
package com.sysalor.editor.fragment.graffiti

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.editor.R

class EditorModeClickListener(
    private val fragment: GraffitiFragment,
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.graffitiLayer?.run {
            // cycles the graffiti mode 0 -> 1 -> 2 -> 0 and updates its icon
            when (graffitiMode) {
                0 -> {
                    fragment.requireView()
                        .findViewById<AppCompatImageView>(R.id.iv_graffiti_mode)
                        .setImageResource(R.drawable.e_ic_fg)
                    graffitiMode = 1
                    fragment.editorView?.refresh()
                }
                1 -> {
                    fragment.requireView()
                        .findViewById<AppCompatImageView>(R.id.iv_graffiti_mode)
                        .setImageResource(R.drawable.e_ic_bg)
                    graffitiMode = 2
                    fragment.editorView?.refresh()
                }
                // From 2 the cycle wraps back to 0. A value outside 0..2 falls to the empty else,
                // leaving the mode, the icon and the canvas unchanged.
                2 -> {
                    fragment.requireView()
                        .findViewById<AppCompatImageView>(R.id.iv_graffiti_mode)
                        .setImageResource(R.drawable.e_ic_all)
                    graffitiMode = 0
                    fragment.editorView?.refresh()
                }
                else -> {
                }
            }
        }
    }
}
