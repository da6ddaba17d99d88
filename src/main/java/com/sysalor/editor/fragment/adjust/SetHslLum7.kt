package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 亮度7
internal fun AdjustFragment.setHslLum7(progress: Int) {
    // Float division keeps fractions, so progress 100 gives 0.5, not 0.
    val lum7Old = progress / 200f
    adjustParams?.hslParams?.lumAdjust7 = lum7Old
    hslFilter.setLum(7, lum7Old)
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
