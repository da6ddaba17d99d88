/*
 * Sets hue slot 3 from slider progress, saving it in the parameters and showing it on screen.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 色调3
internal fun AdjustFragment.setHslHue3(progress: Int) {
    val value = progress / 200f
    // Skipped when adjustParams or hslParams is null, though the filter below still changes.
    adjustParams?.hslParams?.hueAdjust3 = value
    hslFilter.setHue(3, value)
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
