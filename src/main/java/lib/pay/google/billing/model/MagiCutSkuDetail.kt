package lib.pay.google.billing.model

import java.io.Serializable

/**
 * A product as the store describes it, built by GooglePayManager from the billing SkuDetails.
 * Periods are ISO 8601 durations as the store gives them ("P1W", "P1M", "P3D"); an empty
 * period means the store gave none.
 */
class MagiCutSkuDetail(
    @JvmField val sku: String,
    val price: String,
    val title: String,
    val description: String
) : Serializable {

    /** Price in micro-units of the currency: 5,990,000 for 5.99. */
    var priceAmountMicros: Long = 0

    var subscriptionPeriod: String = ""

    var subFreeTrialPeriod: String = ""

    /** True when the store offers a free trial period for this product. */
    val isFreeTrial: Boolean
        get() = subFreeTrialPeriod.isNotEmpty()
}
