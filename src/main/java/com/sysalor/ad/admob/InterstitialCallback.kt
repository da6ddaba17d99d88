/*
 * Relays an interstitial's full-screen events to AdListener2. Each callback first calls the
 * superclass and then notifies the listener, and shows are also reported to the interceptor and
 * logged.
 */
package com.sysalor.ad.admob

import com.sysalor.ad.AdConfigure
import com.sysalor.ad.adbase.AdResult
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import app.ad.listener.AdListener2
import common.util.logAd

/**
 * admob 插屏广告展示回调
 */
class InterstitialCallback(
    private val adListener: AdListener2,
    private val successRequestAdResult: AdResult.SuccessAdResult,
) : FullScreenContentCallback() {

    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        adListener.onAdClose()
    }

    // Called when fullscreen content failed to show.
    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        super.onAdFailedToShowFullScreenContent(error)
        // The AdError is dropped; the listener only learns that the show failed, through
        // onAdLoadedFail.
        adListener.onAdLoadedFail()
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        // The interceptor is told before adListener, so any reporting hook runs first.
        AdConfigure.config.interceptor?.onAdShow(successRequestAdResult.adBean)
        logAd("广告", "AdMobAdLoadManager interstitial adShow")
        adListener.onAdShow(successRequestAdResult.adBean)
    }
}
