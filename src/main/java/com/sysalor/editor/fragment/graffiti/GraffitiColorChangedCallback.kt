/*
 * Takes a picked color and stores it in the fragment field that belongs to the layer's current
 * mode, so each brush tool keeps its own color, then redraws.
 */
package com.sysalor.editor.fragment.graffiti

import android.graphics.Color

class GraffitiColorChangedCallback(
    private val fragment: GraffitiFragment,
) : (Int) -> Unit {
    override fun invoke(color: Int) {
        fragment.graffitiLayer?.run {
            // stores the picked color for the current brush mode (outline, fill, shadow)
            when (mode) {
                9 -> {
                    fragment.brushType = color
                    fragment.graffitiLayer?.lineColor = fragment.brushType
                }

                10 -> {
                    fragment.brushIndex = color
                    fragment.graffitiLayer?.lineColor = fragment.brushIndex
                }
                12 -> {
                    fragment.brushColor = color
                    fragment.graffitiLayer?.lineColor = Color.WHITE
                    fragment.graffitiLayer?.shadowColor = fragment.brushColor
                }
                else -> {

                }
            }
            fragment.editorView?.refresh()
        }
    }
}
