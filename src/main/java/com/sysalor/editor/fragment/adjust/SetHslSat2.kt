package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 饱和度2
internal fun AdjustFragment.setHslSat2(progress: Int) {
    val sat2Old = progress / 200f
    // Skipped silently when adjustParams or hslParams is null.
    adjustParams?.hslParams?.satAdjust2 = sat2Old
    hslFilter.setSat(2, sat2Old)
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
