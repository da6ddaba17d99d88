/*
 * Loads one AdMob rewarded interstitial ad and exposes the outcome as a flow of AdResult. The unit
 * id is the fixed test id when AdConfigManager's useTestId is set, and the bean's id otherwise.
 * The SDK is then asked to load, and the flow waits in awaitClose until the collector stops. A
 * load error becomes a FailAdResult whose message depends on the error code. A loaded ad first has
 * its response info applied to the bean and is then emitted as a SuccessAdResult.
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
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import adsdk.core.base.request.load.AdLoad
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.isActive
import adsdk.util.applyResponseInfo

internal class AdmobRewardedInterstitialAdLoad : AdLoad {

    private val adUnitId = "ADMOB_REWARDED_INTERSTITIAL_AD_UNIT_ID_PLACEHOLDER"  //测试id

    override suspend fun loadAd(context: Context, bean: AdBean): Flow<AdResult> = channelFlow{
        val id = if (AdConfigManager.getInstance().useTestId) {
            adUnitId
        } else {
            bean.id
        }

        var adLoadCallback : RewardedInterstitialAdLoadCallback? = object : RewardedInterstitialAdLoadCallback(){
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                // Results are sent only while the producer is active, so a callback that fires
                // after cancellation emits nothing.
                if (isActive) {
                    // Codes 0 to 3 get fixed messages: internal error, invalid request, network
                    // failure and no fill. Any other code, for example 9, yields a generic message
                    // that carries the number.
                    when(adError.code){
                        1 -> offer(FailAdResult(bean, 2, "admob 广告请求无效; 例如，广告单元ID不正确。。code:1"))
                        2 -> offer(FailAdResult(bean, 2, "admob 由于网络连接，广告请求未成功。code:2"))
                        3 -> offer(FailAdResult(bean, 2, "admob 没有填充广告 code:3"))
                        0 -> offer(FailAdResult(bean, 2, "admob 内部发生了一些事情; 例如，从广告服务器收到无效响应 code:0"))
                        else -> offer(FailAdResult(bean, 2, "其他错误 code: ${adError.code}"))
                    }

                }
            }

            override fun onAdLoaded(ad: RewardedInterstitialAd) {
                super.onAdLoaded(ad)
                if (isActive) {
                    applyResponseInfo(bean, ad.responseInfo)
                    offer(SuccessAdResult(ad, bean, 0, "AdMob激励插屏加载成功"))
                }
            }
        }

        val adRequest = AdRequest.Builder().build()
        // The callback must already exist when load is called, because the SDK reports back only
        // through it.
        RewardedInterstitialAd.load(context, id, adRequest,adLoadCallback!!)

        // Keeps the channel open so that the callback's later offer can still reach the collector.
        awaitClose {
            adLoadCallback = null
        }
    }
}
