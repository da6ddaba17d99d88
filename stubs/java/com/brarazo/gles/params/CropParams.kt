// Stand-in for the GL image library (com.brarazo.gles, not served): CropParams, on the CPU, for the project's callers.
package com.brarazo.gles.params

import java.io.Serializable

/**
 * The crop of an edit: the kept part of the image as fractions of its width and height (the
 * default keeps all of it) and the rotation in degrees.
 */
class CropParams : Serializable {
    var left = 0f
    var top = 0f
    var right = 1f
    var bottom = 1f
    var rotation = 0f

    override fun equals(other: Any?): Boolean {
        if (CropParams::class.java != other?.javaClass) return false
        other as CropParams
        return left == other.left && top == other.top && right == other.right &&
            bottom == other.bottom && rotation == other.rotation
    }

    override fun hashCode(): Int {
        var result = left.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + right.hashCode()
        result = 31 * result + bottom.hashCode()
        result = 31 * result + rotation.hashCode()
        return result
    }

    /** Copies every field into this instance. */
    fun set(cropParams: CropParams) {
        this.left = cropParams.left
        this.top = cropParams.top
        this.right = cropParams.right
        this.bottom = cropParams.bottom
        this.rotation = cropParams.rotation
    }
}
