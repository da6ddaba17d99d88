/*
 * Sets luminance slot 1 from slider progress in parameters and filter, then asks for a redraw.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 亮度1
internal fun AdjustFragment.setHslLum1(progress: Int) {
    // Progress 50 gives 0.25f.
    val value = progress / 200f
    adjustParams?.hslParams?.lumAdjust1 = value
    hslFilter.setLum(1, value)
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
