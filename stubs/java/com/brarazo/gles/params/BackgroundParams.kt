// Stand-in for the GL image library (com.brarazo.gles, not served): BackgroundParams, on the CPU, for the project's callers.
package com.brarazo.gles.params

import java.io.Serializable

/**
 * The background of an edit: an image at [path] or, when [type] is ParamsConstants.RESOURCE_COLOR,
 * the plain [color]. An empty path means no background.
 */
data class BackgroundParams(
    var type: Int = ParamsConstants.RESOURCE_ASSETS,
    var path: String = "",
    var color: Int = 0
) : Serializable {
    /** Copies every field into this instance. */
    fun set(backgroundParams: BackgroundParams) {
        this.type = backgroundParams.type
        this.path = backgroundParams.path
        this.color = backgroundParams.color
    }
}
