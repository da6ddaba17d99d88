// Stand-in for the GL image library (com.brarazo.gles, not served): AtmosphereParams, on the CPU, for the project's callers.
package com.brarazo.gles.params

import java.io.Serializable

/**
 * The atmosphere overlay of an edit: where its image comes from ([type], a
 * ParamsConstants.RESOURCE_* code) and its [path]; the default path is the empty overlay.
 */
data class AtmosphereParams(
    var type: Int = ParamsConstants.RESOURCE_ASSETS,
    var path: String = ParamsConstants.DEFAULT_PATH_ATMOSPHERE
) : Serializable {
    /** Copies both fields into this instance. */
    fun set(atmosphereParams: AtmosphereParams) {
        this.type = atmosphereParams.type
        this.path = atmosphereParams.path
    }
}
