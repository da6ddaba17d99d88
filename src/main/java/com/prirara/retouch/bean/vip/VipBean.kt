/*
 * Serializable subscription record with defaulted fields, where endTime sits outside the
 * constructor and starts at 0.
 */
package com.prirara.retouch.bean.vip

import java.io.Serializable

class VipBean(
    var skuId: String = "",
    var purchaseTime: Long = 0,
    var subscriptionPeriodCode: String = "",
    var skuType: String = "subs"
) : Serializable {
    var endTime: Long = 0
}
