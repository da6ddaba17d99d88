/*
 * Scales slider progress to hue slot 2, records it, applies it to the HSL filter, then redraws.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 色调2
internal fun AdjustFragment.setHslHue2(progress: Int) {
    // Progress 100 becomes 0.5f.
    val value = progress / 200f
    adjustParams?.hslParams?.hueAdjust2 = value
    hslFilter.setHue(2, value)
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
