/*
 * Loads an AdMob native ad and publishes the outcome as a Flow of AdResult. Success and failure
 * arrive through separate paths. The forNativeAd lambda on the AdLoader builder sends the loaded
 * native ad as a success. The AdListener only reports failures. Both paths check isActive before
 * offering, and awaitClose keeps the flow open until the collector cancels.
 */
package com.sysalor.ad.admob.requestAd

import android.content.Context
import com.sysalor.ad.AdConfigManager
import com.sysalor.ad.adbase.AdLoad
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.AdUtils
import com.sysalor.ad.adbase.bean.AdBean
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.isActive

/**
 * Google原生广告
 */
class AdMobNativeAdLoad : AdLoad {
    private val nativeAdUnitId = "ca-app-pub-3940256099942544/2247696110"

    override suspend fun loadAd(
        context: Context,
        bean: AdBean
    ): Flow<AdResult> =
        channelFlow {
            // The unit id falls back to bean.id unless useTestAdUnit is set.
            val adUnitId = if (AdConfigManager.getInstance().useTestAdUnit) {
                nativeAdUnitId
            } else {
                bean.id
            }

            var adListener: AdListener? = object : AdListener() {

                // This emits nothing, because the success result is sent from the forNativeAd
                // lambda below, which receives the actual ad object.
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // do nothing
                }

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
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
            }

            val loader = AdLoader
                .Builder(context, adUnitId)
                .forNativeAd {
                    // The native ad passed in here becomes the success value after its response
                    // info is logged.
                    if (isActive) {
                        AdUtils.logResponseInfo(bean, it.responseInfo)

                        offer(
                            AdResult.SuccessAdResult(
                                value = it,
                                bean = bean,
                                loadType = 0,
                                loadMsg = "AdMob 原生广告加载成功"
                            )
                        )
                    }
                }
                .withAdListener(adListener)
                .build()

            val adRequest = AdRequest.Builder().build()
            // This requests one ad using a default AdRequest.
            loader.loadAd(adRequest)

            // This suspends until cancellation, then clears the listener reference.
            awaitClose {
                adListener = null
            }
        }
}
