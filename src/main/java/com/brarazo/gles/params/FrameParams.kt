/*
 * Holds a serializable frame choice as a type code plus a path that starts at the default frame
 * path, with value equality over both fields and set to copy them from another instance.
 */
package com.brarazo.gles.params

import java.io.Serializable

class FrameParams : Serializable {
    var type = 0
    var path: String = ParamsConstants.DEFAULT_PATH_FRAME

    override fun equals(other: Any?): Boolean {
        // Requires the exact class, so an instance of a subclass never equals a FrameParams.
        if (FrameParams::class.java != other?.javaClass) return false
        other as FrameParams

        if (path != other.path) return false
        if (type != other.type) return false

        return true
    }

    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + type
        return result
    }

    fun set(atmosphereParams: FrameParams) {
        this.type = atmosphereParams.type
        this.path = atmosphereParams.path
    }
}
