// Stand-in for the GL image library (com.brarazo.gles, not served): CropParams, on the CPU, for the project's callers.
package com.brarazo.gles.params

import java.io.Serializable

/**
 * The crop of an edit: the kept part of the image as fractions of its width and height (the
 * default keeps all of it) and the rotation in degrees.
 */
data class CropParams(
    var left: Float = 0f,
    var top: Float = 0f,
    var right: Float = 1f,
    var bottom: Float = 1f,
    var rotation: Float = 0f
) : Serializable {
    /** Copies every field into this instance. */
    fun set(cropParams: CropParams) {
        this.left = cropParams.left
        this.top = cropParams.top
        this.right = cropParams.right
        this.bottom = cropParams.bottom
        this.rotation = cropParams.rotation
    }
}
