// Stand-in for the GL image library (com.brarazo.gles, not served): AtmosphereParams, on the CPU, for the project's callers.
package com.brarazo.gles.params

import java.io.Serializable

/**
 * The atmosphere overlay of an edit: where its image comes from ([type], a
 * ParamsConstants.RESOURCE_* code) and its [path]; the default path is the empty overlay.
 */
class AtmosphereParams : Serializable {
    var type = ParamsConstants.RESOURCE_ASSETS
    var path: String = ParamsConstants.DEFAULT_PATH_ATMOSPHERE

    override fun equals(other: Any?): Boolean {
        if (AtmosphereParams::class.java != other?.javaClass) return false
        other as AtmosphereParams
        return type == other.type && path == other.path
    }

    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + type
        return result
    }

    /** Copies both fields into this instance. */
    fun set(atmosphereParams: AtmosphereParams) {
        this.type = atmosphereParams.type
        this.path = atmosphereParams.path
    }
}
