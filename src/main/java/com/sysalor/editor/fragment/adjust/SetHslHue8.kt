/*
 * Applies slider progress as hue slot 8 of the HSL filter and refreshes the rendered image.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

// HSL - 色调8
internal fun AdjustFragment.setHslHue8(progress: Int) {
    val value = progress / 200f
    adjustParams?.hslParams?.hueAdjust8 = value
    hslFilter.setHue(8, value)
    // Comes after the filter update so the redraw uses the new value; skipped without a view.
    view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
}
