/*
 * Switches to outline mode (layer mode 9) on click, using the same steps as the fill button. It
 * hides the material panel, shows the color picker and clears the adapter selection. It then
 * restores the outline color from brushType and the size from brushSize, and redraws.
 */
package com.sysalor.editor.fragment.graffiti

import androidx.core.view.isVisible
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class BottomViewOutlineClickListener(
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
        // outline mode
        fragment.graffitiLayer?.mode = 9
        // brushType holds a color here. GraffitiColorChangedCallback writes it while mode is 9, so
        // the outline color survives switching between tools.
        fragment.graffitiLayer?.lineColor = fragment.brushType

        fragment.colorFragment?.selectAdapterItemByColor(fragment.brushType)
        fragment.graffitiLayer?.brushSize = fragment.brushSize
        fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress =
            fragment.brushSize
        fragment.editorView?.refresh()
    }
}
