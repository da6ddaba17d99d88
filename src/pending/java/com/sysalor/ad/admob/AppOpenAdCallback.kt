/*
 * Passes AdMob full-screen events for an app-open ad on to an AdListener. Both dismissal and a
 * failure to show call onAdSkip, so the listener cannot tell the two apart. A successful show
 * notifies the AdConfigManager show listener first and then the caller's listener.
 */
package com.sysalor.ad.admob

import com.sysalor.ad.AdConfigManager
import com.sysalor.ad.adbase.AdResult
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import ad.sdk.core.base.api.AdListener

class AppOpenAdCallback constructor(
    private val adListener: AdListener,
    private val successAdResult: AdResult.SuccessAdResult
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent()
        adListener.onAdSkip()
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        super.onAdFailedToShowFullScreenContent(adError)
        adListener.onAdSkip()
    }

    override fun onAdShowedFullScreenContent() {
        super.onAdShowedFullScreenContent()
        AdConfigManager.getInstance().adShowListener?.onAdShow(successAdResult.adBean)
        adListener.onAdShow(successAdResult.adBean)
    }
}
