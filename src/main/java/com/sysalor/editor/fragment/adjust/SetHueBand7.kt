/*
 * Sets band 7's hue shift from slider progress in the saved params and the filter, then redraws
 * the image.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

class SetHueBand7(private val fragment: AdjustFragment, private val progress: Int){
    operator fun invoke() {
        val value = progress / 200f
        this.fragment.adjustParams?.hslParams?.hueAdjust7 = value
        this.fragment.hslFilter.setHue(7, value)
        // With no fragment view, no render is requested here, so the new hue appears only on a
        // later draw.
        this.fragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
    }
}
