/*
 * Applies a finished text-brush setup to the fragment's graffiti layer. When invoked with the
 * text, colors, typeface, shadow values and line spacing, it selects the first graffiti entry in
 * the list, copies each value onto the layer, switches the layer to text-brush mode and redraws
 * the editor. If graffitiLayer is null, every assignment is skipped, but the refresh still runs.
 */
package com.sysalor.editor.fragment.graffiti

import android.graphics.Typeface
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.view.editor.layer.Layer

internal class CustomTextChangedCallback(
    private val fragment: GraffitiFragment,
    private val position: Int,
    private val bean: MaterialDataItemBean,
) : (String, Int, Typeface, Float, Int, Int, Int, Float) -> Unit {
    override fun invoke(
        text: String,
        textColor: Int,
        textTypeface: Typeface,
        shadowRadius: Float,
        shadowX: Int,
        shadowY: Int,
        shadowColor: Int,
        lineSpace: Float,
    ) {
        // This highlights item 0 in the graffiti list and needs the fragment's view, so it must
        // only run while that view exists, because requireView throws otherwise.
        fragment.graffitiAdapter?.singleSelect(0, fragment.requireView().findViewById<RecyclerView>(R.id.rv_graffiti))
        fragment.graffitiLayer?.text = text
        fragment.graffitiLayer?.textColor = textColor
        fragment.graffitiLayer?.textTypeface = textTypeface
        fragment.graffitiLayer?.textShadowRadius = shadowRadius
        // The shadow offsets arrive as whole numbers and are widened to Float, so 3 becomes 3.0f.
        fragment.graffitiLayer?.textShadowX = shadowX.toFloat()
        fragment.graffitiLayer?.textShadowY = shadowY.toFloat()
        fragment.graffitiLayer?.textShadowColor = shadowColor
        fragment.graffitiLayer?.lineSpace = lineSpace
        fragment.graffitiLayer?.mode = Layer.MODE_GRAFFITI_BRUSH_TEXT
        // The refresh comes last so that the repaint sees every new value and the text mode.
        fragment.editorView?.refresh()
    }
}
