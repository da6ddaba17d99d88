package common.util

import android.os.Bundle
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.ResponseInfo
import com.google.firebase.analytics.FirebaseAnalytics
import com.sysalor.ad.AdConfigure

/**
 * Reports the revenue of one paid ad event to analytics as an ad_impression, with the value in
 * currency units (the SDK gives micros) and the placement it was shown for.
 */
fun reportPaidEvent(adValue: AdValue, responseInfo: ResponseInfo?, placementId: String) {
    val params = Bundle().apply {
        putString("ad_platform", "admob")
        putString("ad_source", responseInfo?.mediationAdapterClassName.orEmpty())
        putString("ad_unit_name", placementId)
        putString("currency", adValue.currencyCode)
        putDouble("value", adValue.valueMicros / 1_000_000.0)
        putInt("precision", adValue.precisionType)
    }
    logAd("广告收益", "$placementId $adValue")
    FirebaseAnalytics.getInstance(AdConfigure.appContext).logEvent("ad_impression", params)
}
