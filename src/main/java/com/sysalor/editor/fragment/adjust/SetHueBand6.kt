/*
 * Saves band 6's hue shift from slider progress, pushes it to the HSL filter, then requests a GL
 * redraw.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

class SetHueBand6(private val fragment: AdjustFragment, private val progress: Int){
    operator fun invoke() {
        val value = progress / 200f
        // When adjustParams or hslParams is null, the saved value is skipped but the filter still
        // changes.
        this.fragment.adjustParams?.hslParams?.hueAdjust6 = value
        this.fragment.hslFilter.setHue(6, value)
        this.fragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
    }
}
