/*
 * Stores band 5's luminance shift from slider progress, applies it to the HSL filter and redraws
 * the GL image.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

class SetLumBand5(private val fragment: AdjustFragment, private val progress: Int){
    operator fun invoke() {
        // Progress -200 gives -1.0; the scale is fixed at 200.
        val value = progress / 200f
        this.fragment.adjustParams?.hslParams?.lumAdjust5 = value
        this.fragment.hslFilter.setLum(5, value)
        this.fragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
    }
}
