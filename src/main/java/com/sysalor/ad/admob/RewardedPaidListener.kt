/*
 * Forwards rewarded-ad revenue to reportPaidEvent with the ad's response info and the placement of
 * the loaded bean.
 */
package com.sysalor.ad.admob

import com.sysalor.ad.adbase.AdResult
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import common.util.reportPaidEvent

/**
 * AdMob 视频广告收益信息监听
 */
class RewardedPaidListener(
    private val ad: RewardedAd,
    private val successRequestAdResult: AdResult.SuccessAdResult,
) :
    OnPaidEventListener {

    /**
     * Each paid event produces its own report.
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
