/*
 * Serializable purchase record: every constructor field has a default, and endTime must be set
 * after construction.
 */
package com.prirara.retouch.bean.vip

import java.io.Serializable

class PurchasesBean(
    var productId: String = "",
    var purchaseTime: Long = 0,
    var productType: String = "subs",
    var purchaseToken: String = "",
    var orderId: String = ""
) : Serializable {
    var endTime: Long = 0
}
