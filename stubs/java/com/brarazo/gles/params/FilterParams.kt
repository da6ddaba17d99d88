// Stand-in for the GL image library (com.brarazo.gles, not served): FilterParams, on the CPU, for the project's callers.
package com.brarazo.gles.params

import java.io.Serializable

/**
 * The filter of an edit: where its lookup image comes from ([type], a ParamsConstants.RESOURCE_*
 * code) and its [path]; the default path is the identity lookup.
 */
data class FilterParams(
    var type: Int = ParamsConstants.RESOURCE_ASSETS,
    var path: String = ParamsConstants.DEFAULT_PATH_FILTER
) : Serializable {
    /** Copies both fields into this instance. */
    fun set(filterParams: FilterParams) {
        this.type = filterParams.type
        this.path = filterParams.path
    }
}
