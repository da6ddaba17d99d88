/*
 * Forwards an app-open ad's full-screen events to AdListener2, and reports each show to the
 * configured interceptor before the listener.
 */
package com.sysalor.ad.admob

import com.sysalor.ad.AdConfigure
import com.sysalor.ad.adbase.AdResult
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import app.ad.listener.AdListener2

/**
 * admob 开屏广告展示回调
 */
class AppOpenCallback(
    private val adListener: AdListener2,
    private val successRequestAdResult: AdResult.SuccessAdResult,
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        // 消失回调
        adListener.onAdClose()
    }

    /**
     * A failure to show is passed on as onAdLoadedFail; the AdError itself is not forwarded.
     */
    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        // 失败回调
        adListener.onAdLoadedFail()
    }

    override fun onAdShowedFullScreenContent() {
        // 展示回调 上报
        AdConfigure.config.interceptor?.onAdShow(successRequestAdResult.adBean)
        adListener.onAdShow(successRequestAdResult.adBean)
    }
}
