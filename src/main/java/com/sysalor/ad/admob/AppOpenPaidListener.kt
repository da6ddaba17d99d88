/*
 * Reports revenue from an app-open ad by passing the AdValue, the ad's response info and the
 * bean's placement to reportPaidEvent.
 */
package com.sysalor.ad.admob

import com.sysalor.ad.adbase.AdResult
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.appopen.AppOpenAd
import common.util.reportPaidEvent

/**
 * admob 开屏广告收益回调监听
 */
class AppOpenPaidListener(
    private val ad: AppOpenAd,
    private val successRequestAdResult: AdResult.SuccessAdResult,
) :OnPaidEventListener {

    override fun onPaidEvent(adValue: AdValue) {
        // The response info is read when the event fires, not when the listener is built.
        val responseInfo = ad.responseInfo
        // 上报收益
        val placementId = successRequestAdResult.adBean.placement
        reportPaidEvent(
            adValue,
            responseInfo,
            placementId
        )
    }
}
