package com.prirara.retouch.bean.ad

import com.google.gson.annotations.SerializedName

/**
 * One entry of a placement in the ad list. Serialized under the keys AdConfigManager reads: the
 * ad source goes out as "name" (the advertiser whose ids are taken from GPAdConfig.json), and
 * enable as "type", where "1" is an SDK ad and anything else leaves the entry unused.
 */
data class AdPlacementBean(
    @SerializedName("price")
    val price: Int,
    @SerializedName("adId")
    val adId: String,
    @SerializedName("name")
    val adSource: String,
    @SerializedName("type")
    val enable: String,
)
