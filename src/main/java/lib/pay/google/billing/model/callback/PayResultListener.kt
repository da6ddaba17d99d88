package lib.pay.google.billing.model.callback

/**
 * Receives the end of a purchase flow started with GooglePayManager.pay.
 */
interface PayResultListener {

    /**
     * @param resultCode 0 the store reported the purchase, 1 cancelled or nothing bought,
     * 2 billing not available (disconnected or unsupported), -1 any other failure
     * @param message the billing debug message
     * @param skuId the product the flow was for
     */
    fun onPayResult(resultCode: Int, message: String?, skuId: String?)
}
