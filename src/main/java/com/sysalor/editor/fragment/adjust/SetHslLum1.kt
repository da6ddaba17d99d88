package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 亮度1
internal fun AdjustFragment.setHslLum1(progress: Int) {
    // Progress 200 yields 1.0 and progress 50 yields 0.25.
    val lum1Old = progress / 200f
    adjustParams?.hslParams?.lumAdjust1 = lum1Old
    hslFilter.setLum(1, lum1Old)
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
