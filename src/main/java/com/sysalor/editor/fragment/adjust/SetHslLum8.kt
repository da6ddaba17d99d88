/*
 * Maps progress to luminance slot 8, saves it, applies it to the filter and redraws.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 亮度8
internal fun AdjustFragment.setHslLum8(progress: Int) {
    val value = progress / 200f
    adjustParams?.hslParams?.lumAdjust8 = value
    // Slot index 8 must match the lumAdjust8 field written above.
    hslFilter.setLum(8, value)
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
