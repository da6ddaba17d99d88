package com.sysalor.googlepay.api

/**
 * Kind of a stored purchase, as kept in the product_type column of GooglePayVipInfoBean.
 */
enum class ProductType(val productType: Int) {
    /** A subscription (billing type "subs"). */
    SUB_APP(1),

    /** A one-time in-app product (billing type "inapp"). */
    IN_APP(2)
}
