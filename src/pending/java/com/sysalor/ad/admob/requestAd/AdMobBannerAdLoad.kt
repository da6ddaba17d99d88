/*
 * Loads an AdMob banner and exposes the outcome as a Flow of AdResult. Each collection creates a
 * new AdView, picks the unit id, sizes the view to the full screen width and starts the request. A
 * listener turns the load callbacks into a success or failure result sent into the channel. The
 * flow does not complete by itself: awaitClose keeps it open until the collector cancels or closes
 * it.
 */
package com.sysalor.ad.admob.requestAd

import android.content.Context
import com.sysalor.ad.AdConfigManager
import com.sysalor.ad.adbase.AdLoad
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.AdUtils
import com.sysalor.ad.adbase.bean.AdBean
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.isActive

/**
 * Google横幅广告
 */
class AdMobBannerAdLoad : AdLoad {
    /**
     * Used instead of bean.id whenever AdConfigManager reports useTestAdUnit.
     */
    private val bannerAdUnitId = "ca-app-pub-3940256099942544/6300978111"

    override suspend fun loadAd(
        context: Context,
        bean: AdBean
    ): Flow<AdResult> = channelFlow {
        val bannerAdView = AdView(context)
        bannerAdView.adUnitId = if (AdConfigManager.getInstance().useTestAdUnit) {
            bannerAdUnitId
        } else {
            bean.id
        }
        val request = AdRequest.Builder().build()

        // The adaptive size takes a width in dp, so pixels are divided by density and truncated.
        // For example, 1080 px at density 2.75 gives 392.7, which is passed as 392.
        val size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            context,
            (context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density).toInt()
        )
        bannerAdView.setAdSize(size)

        bannerAdView.loadAd(request)

        var adListener: AdListener? = object : AdListener() {
            override fun onAdFailedToLoad(e: LoadAdError?) {
                super.onAdFailedToLoad(e)
                // Results are offered only while the producer scope is active, so a callback
                // arriving after cancellation is dropped.
                if (isActive) {
                    offer(
                        AdResult.FailAdResult(
                            bean = bean,
                            failType = 2,
                            errorMsg = e?.message ?: "AdMob横幅广告加载失败"
                        )
                    )
                }
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                if (isActive) {
                    // The emitted value is the AdView itself, so the collector receives the loaded
                    // view ready to place in a layout.
                    AdUtils.logResponseInfo(bean, bannerAdView.responseInfo)

                    offer(
                        AdResult.SuccessAdResult(
                            value = bannerAdView,
                            bean = bean,
                            loadType = 0,
                            loadMsg = "AdMob横幅广告加载成功"
                        )
                    )
                }
            }
        }

        bannerAdView.adListener = adListener

        // This suspends until the channel closes or the collector cancels. The block then clears
        // the local reference.
        awaitClose {
            adListener = null
        }
    }
}
