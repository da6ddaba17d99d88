/*
 * Scales slider progress into band 1's saturation shift, records it, applies it to the filter and
 * requests a redraw.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.editor.R
import com.brarazo.gles.GLImageView

class SetSatBand1(private val fragment: AdjustFragment, private val progress: Int){
    operator fun invoke() {
        // For example, progress 50 gives 0.25.
        val value = progress / 200f
        this.fragment.adjustParams?.hslParams?.satAdjust1 = value
        this.fragment.hslFilter.setSat(1, value)
        this.fragment.view?.findViewById<GLImageView>(R.id.gl_image)?.requestRender()
    }
}
