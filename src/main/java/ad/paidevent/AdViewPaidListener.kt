/*
 * Forwards each paid-event callback for a banner ad to the shared reporter, together with the
 * banner's response info and the placement of the ad result it was registered for.
 */
package ad.paidevent

import com.sysalor.ad.adbase.AdResult
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.OnPaidEventListener
import common.util.reportPaidEvent

class AdViewPaidListener(
    private val adView: AdView,
    private val successResult: AdResult.SuccessAdResult,
) : OnPaidEventListener {

    override fun onPaidEvent(adValue: AdValue) {
        reportPaidEvent(adValue, adView.responseInfo, successResult.adBean.placement)
    }
}
