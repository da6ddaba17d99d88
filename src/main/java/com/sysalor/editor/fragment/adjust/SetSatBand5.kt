/*
 * Saves band 5's saturation shift from slider progress, pushes it to the HSL filter, and asks the
 * GL view to redraw.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

class SetSatBand5(private val fragment: AdjustFragment, private val progress: Int){
    operator fun invoke() {
        val value = progress / 200f
        this.fragment.adjustParams?.hslParams?.satAdjust5 = value
        // Runs even if the saved params were null, so the shown image and the stored settings can
        // differ.
        this.fragment.hslFilter.setSat(5, value)
        this.fragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
    }
}
