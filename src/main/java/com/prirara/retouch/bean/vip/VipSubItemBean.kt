/*
 * Holds one subscription option shown for purchase and derives its discount against a guide price.
 */
package com.prirara.retouch.bean.vip

import lib.pay.google.billing.model.MagiCutSkuDetail
import java.io.Serializable

data class VipSubItemBean(
    var select: Boolean,
    var title: String = "",
    var magiCutSkuDetail: MagiCutSkuDetail,
    var guideVipPrice: String = "",
    var guideVipPriceAmountMicros: Long = 0 //商品的原价,单位：微元
) : Serializable{
    val guideVipProductSalePercentage: String
        get() {
            // Units cancel: sale 3,000,000 and guide 10,000,000 micros give (1 - 0.3) * 100 = 70,
            // returned as "70"; fractions are truncated.
            val salePercent =
                (1 - (magiCutSkuDetail.priceAmountMicros.toFloat() / guideVipPriceAmountMicros.toFloat())) * 100f
            return salePercent.toInt().toString()
        }
}
