/*
 * Sends interstitial revenue to reportPaidEvent together with the ad's current response info and
 * the placement from the loaded bean.
 */
package com.sysalor.ad.admob

import com.sysalor.ad.adbase.AdResult
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.interstitial.InterstitialAd
import common.util.reportPaidEvent

/**
 * admob 插屏广告收益回调
 */
class InterstitialPaidListener(
    private val ad: InterstitialAd,
    private val successRequestAdResult: AdResult.SuccessAdResult,
) :
    OnPaidEventListener {

    /**
     * Runs once per paid event the SDK raises for this ad.
     */
    override fun onPaidEvent(adValue: AdValue) {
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
