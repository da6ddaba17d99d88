/*
 * Passes full-screen events for a rewarded interstitial ad on to an AdListener, using the same
 * mapping as RewardedAdCallback. Dismissal calls onAdClose and a failure to show calls
 * onAdLoadedFail. A successful show notifies the AdConfigManager show listener and then the
 * caller's listener with the ad's AdBean.
 */
package com.sysalor.ad.admob

import com.sysalor.ad.AdConfigManager
import com.sysalor.ad.adbase.AdResult
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import ad.sdk.core.base.api.AdListener

class RewardedInterstitialAdCallback constructor(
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
        adListener.onAdShow(successAdResult.adBean)
    }
}
