/*
 * Loads one AdMob rewarded ad and reports the outcome as a flow of AdResult. loadAd opens a
 * channelFlow and picks an ad unit id: the fixed id when AdConfigManager's useTestId is set,
 * otherwise the bean's id. It then starts the SDK load and suspends in awaitClose, so the flow
 * stays open until the collector cancels or closes it. The SDK answers through one of the two
 * callbacks, and that callback pushes a single result into the channel.
 */
package com.sysalor.ad.admob.requestAd

import android.content.Context
import com.sysalor.ad.AdConfigManager
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.AdResult.FailAdResult
import com.sysalor.ad.adbase.AdResult.SuccessAdResult
import com.sysalor.ad.adbase.bean.AdBean
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import adsdk.core.base.request.load.AdLoad
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.isActive
import adsdk.util.applyResponseInfo

/**
 * description : Admob 激励广告
 */
internal class AdMobRewardedVideoAdLoad : AdLoad {

    private val adUnitId = "ADMOB_REWARDED_AD_UNIT_ID_PLACEHOLDER"  //测试id

    override suspend fun loadAd(context: Context, bean: AdBean): Flow<AdResult> = channelFlow {

        // The test-id switch is read on each call, so changing it only affects later loads.
        val adUnitId = if (AdConfigManager.getInstance().useTestId) {
            this@AdMobRewardedVideoAdLoad.adUnitId
        } else {
            bean.id
        }

        val adRequest = AdRequest.Builder().build()
        var rewardedAdLoadCallback: RewardedAdLoadCallback? = object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                // A result is offered only while the producer scope is still active; an outcome
                // that arrives after cancellation is dropped.
                if (isActive) {
                    // A failure carries status 2 and the SDK's error message, while a success uses
                    // status 0, the same pair the other loaders here use.
                    offer(FailAdResult(bean, 2, adError.message))
                }
            }

            override fun onAdLoaded(ad: RewardedAd) {
                super.onAdLoaded(ad)
                if (isActive) {
                    // The response info is copied into the bean before emitting, so collectors
                    // already see it on the bean when the success arrives.
                    applyResponseInfo(bean, ad.responseInfo)

                    offer(
                        SuccessAdResult(
                            ad,
                            bean,
                            0,
                            "AdMob激励广告加载成功"
                        )
                    )
                }
            }
        }
        RewardedAd.load (context, adUnitId, adRequest, rewardedAdLoadCallback!!)
        // Without this suspension the channelFlow would finish as soon as load returned, and the
        // later callback would have nowhere to send its result.
        awaitClose {
            rewardedAdLoadCallback = null
        }
    }
}
