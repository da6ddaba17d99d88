package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 色调2
internal fun AdjustFragment.setHslHue2(progress: Int) {
    val hue2Old = progress / 200f
    adjustParams?.hslParams?.hueAdjust2 = hue2Old
    // Band index 2 must match the hueAdjust2 field stored above.
    hslFilter.setHue(2, hue2Old)
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
