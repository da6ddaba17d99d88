/*
 * Turns slider progress into band 5's hue shift, saves it in the adjust params, applies it to the
 * filter and redraws.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

class SetHueBand5(private val fragment: AdjustFragment, private val progress: Int){
    operator fun invoke() {
        // Float division, so progress 100 gives 0.5 and 1 gives 0.005.
        val value = progress / 200f
        this.fragment.adjustParams?.hslParams?.hueAdjust5 = value
        this.fragment.hslFilter.setHue(5, value)
        this.fragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
    }
}
