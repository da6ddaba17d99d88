/*
 * Sets band 6's luminance shift, scaled from slider progress, in both the saved params and the
 * filter, then redraws.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

class SetLumBand6(private val fragment: AdjustFragment, private val progress: Int){
    operator fun invoke() {
        val value = progress / 200f
        this.fragment.adjustParams?.hslParams?.lumAdjust6 = value
        // The filter is updated after the params, and the redraw comes last so it sees the new
        // value.
        this.fragment.hslFilter.setLum(6, value)
        this.fragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
    }
}
