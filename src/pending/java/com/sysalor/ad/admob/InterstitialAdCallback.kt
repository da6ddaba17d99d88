/*
 * Passes AdMob full-screen events for an interstitial ad on to an AdListener. Dismissal calls
 * onAdClose, and a failure to show calls onAdLoadedFail even though the ad had already loaded. A
 * successful show logs a debug line, notifies the AdConfigManager show listener, and then notifies
 * the caller's listener.
 */
package com.sysalor.ad.admob

import com.sysalor.ad.AdConfigManager
import com.sysalor.ad.adbase.AdResult
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import ad.sdk.core.base.api.AdListener
import common.util.d

class InterstitialAdCallback constructor(
    private val adListener: AdListener,
    private val successAdResult: AdResult.SuccessAdResult
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        adListener.onAdClose()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        adListener.onAdLoadedFail()
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        AdConfigManager.getInstance().adShowListener?.onAdShow(successAdResult.adBean)
        d("广告", "AdMobAdLoadManager interstitial adShow")
        adListener.onAdShow(successAdResult.adBean)
    }
}
