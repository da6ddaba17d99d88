package com.prirara.retouch.bean.freeplan

import java.io.Serializable

/**
 * The free-plan server's answer, read with Gson. status is "success" when the call took effect;
 * the times are epoch milliseconds.
 */
data class ServiceFreePlanInfoBean(
    var status: String? = null,
    var imgNumber: Int = 0,
    var excitationNumber: Int = 0,
    var startTime: Long = 0L,
    var currentTime: Long = 0L
) : Serializable
