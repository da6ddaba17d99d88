/*
 * Loads one rewarded interstitial ad and reports it to the inherited listener, wrapping the loaded
 * ad with code 0 or a failure with code 2. Unlike the other loaders, the failure message is not
 * the SDK text. Instead it is a fixed description chosen by the numeric error code, so two
 * failures with the same code give the same message whatever the SDK reported.
 */
package ads.admob.loaders

import android.content.Context
import ads.util.applyResponseInfo
import app.ad.convert.AdConverter
import com.sysalor.ad.AdConfigure
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.bean.AdBean
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback

/**
 * 激励插屏广告加载器
 */
internal class RewardedInterstitialAdLoader : AdConverter() {
    override suspend fun convert(
        context: Context,
        adBean: AdBean
    ) {
        // Debug mode replaces adBean.id with a fixed unit id.
        val id = if (AdConfigure.instance.debug) "ca-app-pub-3940256099942544/5354046379" else adBean.id
        val adRequest =
            AdRequest.Builder().build()
        RewardedInterstitialAd.load(
            context,
            id,
            adRequest,
            object : RewardedInterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    listener?.onResult(
                        AdResult.FailAdResult(
                            adBean,
                            2,
                            msg = when (adError.code) {
                                0 -> "admob 内部发生了一些事情; 例如，从广告服务器收到无效响应 code:${adError.code}"
                                1 -> "admob 广告请求无效; 例如，广告单元ID不正确。。code:${adError.code}"
                                2 -> "admob 由于网络连接，广告请求未成功。code:${adError.code}"
                                3 -> "admob 没有填充广告 code:${adError.code}"
                                else -> "其他错误 code: ${adError.code}"
                            }
                        )
                    )
                }

                override fun onAdLoaded(rewardedInterstitialAd: RewardedInterstitialAd) {
                    // Response info is applied to adBean before the success result is built, so
                    // the listener sees the updated bean.
                    adBean.applyResponseInfo(rewardedInterstitialAd.responseInfo)
                    listener?.onResult(
                        AdResult.SuccessAdResult(
                            rewardedInterstitialAd,
                            adBean,
                            0,
                            msg = "AdMob激励插屏加载成功"
                        )
                    )
                }
            })
    }
}
