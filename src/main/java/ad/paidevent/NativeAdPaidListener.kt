/*
 * Native-ad counterpart of the banner listener: each paid event is passed to the shared reporter
 * with the native ad's response info and the placement from the ad result it was created with.
 */
package ad.paidevent

import com.sysalor.ad.adbase.AdResult
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.nativead.NativeAd
import common.util.reportPaidEvent

class NativeAdPaidListener(
    private val nativeAd: NativeAd,
    private val successResult: AdResult.SuccessAdResult,
) : OnPaidEventListener {

    override fun onPaidEvent(adValue: AdValue) {
        reportPaidEvent(adValue, nativeAd.responseInfo, successResult.adBean.placement)
    }
}
