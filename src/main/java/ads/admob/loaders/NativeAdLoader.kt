/*
 * Loads one native ad through an AdLoader that is configured in two parts. forNativeAd receives
 * the loaded ad, and withAdListener receives load failures. Both handlers report to the inherited
 * listener with the same adBean, so success and failure arrive by different SDK callbacks but end
 * in the same AdResult shape. The loader is built first and starts the request only when loadAd is
 * called at the end of convert.
 */
package ads.admob.loaders

import android.content.Context
import ads.util.applyResponseInfo
import app.ad.convert.AdConverter
import com.sysalor.ad.AdConfigure
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.bean.AdBean
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

/**
 * Admob原生广告加载器
 */
internal class NativeAdLoader : AdConverter() {
    override suspend fun convert(context: Context, adBean: AdBean) {
        val id = if (AdConfigure.instance.debug) "ca-app-pub-3940256099942544/2247696110" else adBean.id
        // Both handlers are registered on the builder before build(), and the finished AdLoader is
        // held only in this local variable.
        val loader =
            AdLoader.Builder(context, id)
                .forNativeAd(object : NativeAd.OnNativeAdLoadedListener {
                    override fun onNativeAdLoaded(ad: NativeAd) {
                        adBean.applyResponseInfo(ad.responseInfo)
                        listener?.onResult(
                            AdResult.SuccessAdResult(
                                ad,
                                adBean,
                                0,
                                msg = "AdMob 原生广告加载成功"
                            )
                        )
                    }
                })
                .withAdListener(object : AdListener() {
                    // Only onAdFailedToLoad is overridden, so other ad events such as clicks or
                    // impressions are not passed to listener.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        listener?.onResult(AdResult.FailAdResult(adBean, 2, msg = adError.message))
                    }
                }).build()
        val adRequest =
            AdRequest.Builder().build()
        // The request starts here, and results arrive later through the handlers above.
        loader.loadAd(adRequest)
    }
}
