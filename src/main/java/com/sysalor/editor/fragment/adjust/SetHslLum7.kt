/*
 * Sets luminance slot 7 from slider progress and refreshes the GL image view.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 亮度7
internal fun AdjustFragment.setHslLum7(progress: Int) {
    // Float division keeps fractions: progress 1 gives 0.005f, not 0.
    val value = progress / 200f
    adjustParams?.hslParams?.lumAdjust7 = value
    hslFilter.setLum(7, value)
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
