/*
 * Pairs a page id with a Params value as one serializable step record.
 */
package com.prirara.retouch.step

import com.brarazo.gles.params.Params
import java.io.Serializable

data class Step(
    var pageId: Int = 10,
    var params: Params,
) : Serializable {

    /**
     * True only when pageId and params both match by ==.
     */
    fun compare(step: Step): Boolean {
        return pageId == step.pageId && params == step.params
    }

}
