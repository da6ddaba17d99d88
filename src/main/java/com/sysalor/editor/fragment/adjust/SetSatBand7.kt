/*
 * Records band 7's saturation shift from slider progress, applies it to the HSL filter and
 * redraws.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

class SetSatBand7(private val fragment: AdjustFragment, private val progress: Int){
    operator fun invoke() {
        // Progress 200 gives 1.0, and the result is not clamped.
        val value = progress / 200f
        this.fragment.adjustParams?.hslParams?.satAdjust7 = value
        this.fragment.hslFilter.setSat(7, value)
        this.fragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
    }
}
