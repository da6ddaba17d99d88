/*
 * Opens the material panel when its button is clicked, hides the color picker, and makes the
 * adapter item at position 2 the default material. That item's pattern bitmaps are then fetched in
 * a coroutine launched from the fragment. GraffitiFragmentPatternsCallback receives the result.
 */
package com.sysalor.editor.fragment.graffiti

import androidx.core.view.isVisible
import android.view.View
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R

class BottomViewMaterialClickListener(
    private val fragment: GraffitiFragment,
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Clicking a button that is already selected returns before any view changes, so repeated
        // taps neither re-click the item nor reload its bitmaps.
        if (v.isSelected) {
            return
        }
        val flColorPicker =
            fragment.view?.findViewById<FrameLayout>(R.id.fl_color_picker)
        flColorPicker?.let { it.isVisible = false }
        val clMaterial =
            fragment.view?.findViewById<ConstraintLayout>(R.id.cl_material)
        clMaterial?.visibility = View.VISIBLE
        fragment.select(v)
        // Position 2 is fixed here and in GraffitiListInitializer. With no adapter, the panel
        // still switches but the item click, brush size and bitmap load are skipped.
        fragment.graffitiAdapter?.getItem(2)?.let { materialBeanDataItemBean ->
            fragment.clickMaterialAdapterItem(materialBeanDataItemBean, 2)
            fragment.graffitiLayer?.brushSize = fragment.brushSize
            fragment.requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress =
                fragment.brushSize
            // Bitmaps for the item load in a coroutine, and GraffitiFragmentPatternsCallback receives the
            // result.
            fragment.launch {
                fragment.viewModel.getGraffitiBitmaps(
                    materialBeanDataItemBean,
                    GraffitiFragmentPatternsCallback(fragment)
                )
            }
        }
    }
}
