// Stand-in for the GL image library (com.brarazo.gles, not served): FilterParams, on the CPU, for the project's callers.
package com.brarazo.gles.params

import java.io.Serializable

/**
 * The filter of an edit: where its lookup image comes from ([type], a ParamsConstants.RESOURCE_*
 * code) and its [path]; the default path is the identity lookup.
 */
class FilterParams : Serializable {
    var type = ParamsConstants.RESOURCE_ASSETS
    var path: String = ParamsConstants.DEFAULT_PATH_FILTER

    override fun equals(other: Any?): Boolean {
        if (FilterParams::class.java != other?.javaClass) return false
        other as FilterParams
        return type == other.type && path == other.path
    }

    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + type
        return result
    }

    /** Copies both fields into this instance. */
    fun set(filterParams: FilterParams) {
        this.type = filterParams.type
        this.path = filterParams.path
    }
}
