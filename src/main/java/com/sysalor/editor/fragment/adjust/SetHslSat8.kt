/*
 * Maps slider progress to saturation slot 8, records it, applies it and redraws.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 饱和度8
internal fun AdjustFragment.setHslSat8(progress: Int) {
    val value = progress / 200f
    adjustParams?.hslParams?.satAdjust8 = value
    hslFilter.setSat(8, value)
    // Redraw is requested only when the fragment's view exists.
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
