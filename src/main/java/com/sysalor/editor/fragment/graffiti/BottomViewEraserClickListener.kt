/*
 * Switches the graffiti tool to the eraser when its bottom button is clicked. The fragment marks
 * the button selected and clears the adapter selection, and both the color picker and the material
 * panel are hidden. The layer then enters eraser mode with a size taken from the fragment's
 * brushWidth, the seek bar is synced, and the editor redraws.
 */
package com.sysalor.editor.fragment.graffiti

import androidx.core.view.isVisible
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.layer.Layer

class BottomViewEraserClickListener(
    private val fragment: GraffitiFragment,
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.select(v)
        fragment.graffitiAdapter?.resetAllSelect()
        val flColorPicker =
            fragment.view?.findViewById<FrameLayout>(R.id.fl_color_picker)
        flColorPicker?.let { it.isVisible = false }
        val clMaterial =
            fragment.view?.findViewById<ConstraintLayout>(R.id.cl_material)
        clMaterial?.visibility = View.GONE
        // eraser mode
        fragment.graffitiLayer?.mode = Layer.MODE_GRAFFITI_BRUSH_ERASER
        // The eraser size comes from brushWidth, while the fill, outline and shadow buttons all
        // use brushSize.
        fragment.graffitiLayer?.eraserSize = fragment.brushWidth
        // The 30f fallback applies only when graffitiLayer is null, so the seek bar still gets a
        // value.
        fragment.requireView()
            .findViewById<GreatSeekBar>(R.id.seek_bar).progress =
            fragment.graffitiLayer?.eraserSize ?: 30f
        fragment.editorView?.refresh()
    }
}
