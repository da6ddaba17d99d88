package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 亮度2
internal fun AdjustFragment.setHslLum2(progress: Int) {
    val lum2Old = progress / 200f
    adjustParams?.hslParams?.lumAdjust2 = lum2Old
    hslFilter.setLum(2, lum2Old)
    // The redraw is requested only after the filter holds the new value.
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
