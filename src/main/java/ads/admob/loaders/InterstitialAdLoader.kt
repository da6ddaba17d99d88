/*
 * Requests one interstitial ad with the static InterstitialAd.load call and forwards the outcome
 * to the inherited listener as an AdResult. onAdLoaded first applies the ad's response info to
 * adBean. It then wraps the ad, the bean and the code 0 in a success result. A failure carries the
 * bean, the code 2 and the SDK error message.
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
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * 插屏广告加载器
 */
internal class InterstitialAdLoader : AdConverter() {
    override suspend fun convert(context: Context, adBean: AdBean) {
        // Debug mode substitutes a fixed unit id for adBean.id.
        val id = if (AdConfigure.instance.debug) "ca-app-pub-3940256099942544/1033173712" else adBean.id
        val adRequest = AdRequest.Builder().build()
        // This call only starts the request, and convert returns before either callback runs, so
        // the suspend function does not wait for the ad.
        InterstitialAd.load(context, id, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                listener?.onResult(AdResult.FailAdResult(adBean, 2, msg = adError.message))
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                adBean.applyResponseInfo(interstitialAd.responseInfo)
                listener?.onResult(
                    AdResult.SuccessAdResult(
                        interstitialAd,
                        adBean,
                        0,
                        msg = "AdMob \u63d2\u5c4f\u5e7f\u544a\u52a0\u8f7d\u6210\u529f"
                    )
                )
            }
        })
    }
}
