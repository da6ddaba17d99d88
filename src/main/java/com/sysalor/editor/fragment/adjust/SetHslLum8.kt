package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 亮度8
internal fun AdjustFragment.setHslLum8(progress: Int) {
    val lum8Old = progress / 200f
    adjustParams?.hslParams?.lumAdjust8 = lum8Old
    hslFilter.setLum(8, lum8Old)
    // Skipped once the view is gone, though the stored value still changes.
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
