/*
 * Sets saturation slot 2 from slider progress, storing it and updating the displayed image.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 饱和度2
internal fun AdjustFragment.setHslSat2(progress: Int) {
    // Progress 200 becomes 1f.
    val value = progress / 200f
    adjustParams?.hslParams?.satAdjust2 = value
    hslFilter.setSat(2, value)
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
