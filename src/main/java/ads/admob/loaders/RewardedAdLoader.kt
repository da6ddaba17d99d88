/*
 * Loads one rewarded ad with RewardedAd.load and passes the outcome to the inherited listener,
 * following the same pattern as the other full-screen loaders. A loaded ad gets its response info
 * applied to adBean and is then wrapped with code 0. A failure is wrapped with code 2 and the SDK
 * message. Showing the ad and granting the reward are not handled here.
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
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * 激励广告加载器
 */
internal class RewardedAdLoader : AdConverter() {
    override suspend fun convert(context: Context, adBean: AdBean) {
        // When debug is on, adBean.id is ignored and a fixed unit id is requested instead.
        val id = if (AdConfigure.instance.debug) "ca-app-pub-3940256099942544/5224354917" else adBean.id
        val adRequest =
            AdRequest.Builder().build()
        RewardedAd.load(context, id, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                listener?.onResult(AdResult.FailAdResult(adBean, 2, msg = adError.message))
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                // Response info is applied before the listener runs, so the bean it receives
                // already carries it.
                adBean.applyResponseInfo(rewardedAd.responseInfo)
                listener?.onResult(
                    AdResult.SuccessAdResult(
                        rewardedAd,
                        adBean,
                        0,
                        msg = "AdMob激励广告加载成功"
                    )
                )
            }
        })
    }
}
