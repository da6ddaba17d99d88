/*
 * Per-placement ad rule parsed from JSON: adCount caps how many ads are shown (0 means no cap),
 * and adRandom is the percent threshold for the random roll.
 */
package com.prirara.retouch.ad

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AdStrategyBean(
    @SerializedName("adCount", alternate = ["AdCount"])
    val adCount: Int = 0,

    @SerializedName("adRandom", alternate = ["Adrandom"])
    val adRandom: Int = 0,

    var useCount: Int = 0,
) : Serializable {
    companion object {
        // adCount等于0表示无限制
        const val AD_COUNT_MAX: Int = 0
    }
}
