package lib.ad.core.state.vip

/**
 * The VIP state as the ad side sees it: set by GooglePayManager when billing reports a purchase.
 */
class AdVipState private constructor() {

    @Volatile
    private var vip = false

    fun setVip(vip: Boolean) {
        this.vip = vip
    }

    companion object {
        private val state by lazy { AdVipState() }

        fun getInstance(): AdVipState = state
    }
}
