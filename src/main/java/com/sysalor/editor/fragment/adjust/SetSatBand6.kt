/*
 * Sets band 6's saturation shift from slider progress in the params and the filter, then redraws
 * the image.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

class SetSatBand6(private val fragment: AdjustFragment, private val progress: Int){
    operator fun invoke() {
        val value = progress / 200f
        this.fragment.adjustParams?.hslParams?.satAdjust6 = value
        this.fragment.hslFilter.setSat(6, value)
        // The view lookup runs on every call, and a missing view skips the render.
        this.fragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
    }
}
