/*
 * Switches the tool to fill mode (layer mode 10) on click. The material panel is set INVISIBLE so
 * it keeps its layout space, and the color picker is shown. The layer's line color, brush size and
 * seek bar are restored from values the fragment kept, then the editor redraws.
 */
package com.sysalor.editor.fragment.graffiti

import androidx.core.view.isVisible
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class BottomViewFillClickListener(
    private val fragment: GraffitiFragment,
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.select(v)
        val clMaterial =
            fragment.view?.findViewById<ConstraintLayout>(R.id.cl_material)
        clMaterial?.visibility = View.INVISIBLE
        fragment.graffitiAdapter?.resetAllSelect()
        val flColorPicker =
            fragment.view?.findViewById<FrameLayout>(R.id.fl_color_picker)
        flColorPicker?.let { it.isVisible = true }
        // fill mode
        fragment.graffitiLayer?.mode = 10
        // brushIndex holds the fill color. GraffitiColorChangedCallback writes it while mode is
        // 10, so the last fill color picked comes back each time this button is pressed.
        fragment.graffitiLayer?.lineColor = fragment.brushIndex

        fragment.colorFragment?.selectAdapterItemByColor(fragment.brushIndex)
        fragment.graffitiLayer?.brushSize = fragment.brushSize
        fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress =
            fragment.brushSize
        fragment.editorView?.refresh()
    }
}
