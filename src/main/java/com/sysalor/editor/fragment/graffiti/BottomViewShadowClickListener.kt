/*
 * Switches to shadow mode (layer mode 12) on click, showing the color picker and hiding the
 * material panel. Unlike outline and fill, the stored color goes to the layer's shadowColor while
 * the line color is fixed to white. Brush size and the seek bar are restored from brushSize, and
 * the editor redraws.
 */
package com.sysalor.editor.fragment.graffiti

import android.graphics.Color
import androidx.core.view.isVisible
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class BottomViewShadowClickListener(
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
        // shadow mode
        fragment.graffitiLayer?.mode = 12
        fragment.graffitiLayer?.lineColor = Color.WHITE
        fragment.graffitiLayer?.shadowColor = fragment.brushColor

        // The picker highlights brushColor, the shadow color, rather than the white line color.
        fragment.colorFragment?.selectAdapterItemByColor(fragment.brushColor)
        fragment.graffitiLayer?.brushSize = fragment.brushSize
        fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress =
            fragment.brushSize
        fragment.editorView?.refresh()
    }
}
