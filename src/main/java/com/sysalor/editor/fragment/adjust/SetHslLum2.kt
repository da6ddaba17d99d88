/*
 * Maps slider progress to luminance slot 2, storing and applying it before redrawing.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 亮度2
internal fun AdjustFragment.setHslLum2(progress: Int) {
    val value = progress / 200f
    // The value stored here matches the one sent to the filter below.
    adjustParams?.hslParams?.lumAdjust2 = value
    hslFilter.setLum(2, value)
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
