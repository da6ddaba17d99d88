/*
 * Loads an AdMob interstitial and reports the outcome as a Flow of AdResult. Each collection
 * chooses a unit id, builds a load callback and hands it to InterstitialAd.load. The callback
 * sends a failure carrying the error message, or a success carrying the loaded InterstitialAd.
 * Unlike the banner, no view is created here: the ad object itself is the result. The flow stays
 * open after a result until the collector cancels.
 */
package com.sysalor.ad.admob.requestAd

import android.content.Context
import com.sysalor.ad.AdConfigManager
import com.sysalor.ad.adbase.AdLoad
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.AdUtils
import com.sysalor.ad.adbase.bean.AdBean
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.isActive

/**
 * Google插屏广告
 */
class AdMobInterstitialAdLoad : AdLoad {
    /**
     * Replaces bean.id only when AdConfigManager has useTestAdUnit set.
     */
    private val interstitialAdUnitId = "ca-app-pub-3940256099942544/1033173712"

    override suspend fun loadAd(
        context: Context,
        bean: AdBean
    ): Flow<AdResult> =
        channelFlow {
            val adUnitId = if (AdConfigManager.getInstance().useTestAdUnit) {
                interstitialAdUnitId
            } else {
                bean.id
            }

            // The callback must exist before the load call below, because it is passed as an
            // argument to that call.
            var adLoadCallBack: InterstitialAdLoadCallback? =
                object : InterstitialAdLoadCallback() {
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        super.onAdFailedToLoad(adError)
                        // The isActive check keeps a late callback from offering into a scope that
                        // has already been cancelled.
                        if (isActive) {
                            offer(
                                AdResult.FailAdResult(
                                    bean = bean,
                                    failType = 2,
                                    errorMsg = adError.message
                                )
                            )
                        }
                    }

                    // The InterstitialAd delivered here is the success value; the collector must
                    // keep it in order to show it later.
                    override fun onAdLoaded(ad: InterstitialAd) {
                        super.onAdLoaded(ad)
                        if (isActive) {
                            AdUtils.logResponseInfo(bean, ad.responseInfo)

                            offer(
                                AdResult.SuccessAdResult(
                                    value = ad,
                                    bean = bean,
                                    loadType = 0,
                                    loadMsg = "AdMob 插屏广告加载成功"
                                )
                            )
                        }
                    }
                }

            // A fresh AdRequest is built on every collection, so repeated collections issue
            // independent loads.
            InterstitialAd.load(
                context,
                adUnitId,
                AdRequest.Builder().build(),
                adLoadCallBack
            )

            // This holds the flow open until it is cancelled, then drops the callback reference.
            awaitClose {
                adLoadCallBack = null
            }
        }
}
