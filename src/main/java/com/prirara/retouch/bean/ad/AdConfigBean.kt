package com.prirara.retouch.bean.ad

import com.google.gson.JsonObject

/**
 * The ad list: for each placement id, an array of AdPlacementBean entries. [adListJson] is the
 * text AdConfigManager.loadConfig parses.
 */
data class AdConfigBean(
    val configs: JsonObject,
    val language: String,
) {
    val adListJson: String
        get() = configs.toString()
}
