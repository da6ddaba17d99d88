/*
 * Applies seek-bar progress to the graffiti layer, as eraser size in eraser mode or as brush size
 * otherwise, and then redraws the editor.
 */
package com.sysalor.editor.fragment.graffiti

import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.view.editor.layer.Layer

internal class BrushSizeSeekBarListener(private val fragment: GraffitiFragment) : GreatSeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(view: GreatSeekBar?, progress: Int, fromUser: Boolean) {
        val graffitiLayer = fragment.graffitiLayer
        // mode 13: eraser
        if (graffitiLayer?.mode == Layer.MODE_GRAFFITI_BRUSH_ERASER) {
            fragment.brushWidth = progress.toFloat()
            fragment.graffitiLayer?.eraserSize = progress.toFloat()
        } else {
            // Brush size has a floor of 10, so progress 4 gives 10f and progress 25 gives 25f,
            // while eraser size takes progress as it is; with no layer this branch runs and only
            // the fragment's brushSize changes.
            fragment.brushSize = if (progress < 10) 10f else progress.toFloat()
            fragment.graffitiLayer?.brushSize = if (progress < 10) 10f else progress.toFloat()
        }
        fragment.editorView?.refresh()
    }

    override fun onStartTrackingTouch(view: GreatSeekBar?) {

    }

    override fun onStopTrackingTouch(view: GreatSeekBar?) {

    }
}
