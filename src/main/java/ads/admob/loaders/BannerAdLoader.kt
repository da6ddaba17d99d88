/*
 * Builds an adaptive anchored banner view sized to the screen width, loads an ad into it, and
 * reports success or failure to the inherited listener. Unlike the full-screen loaders, the
 * success result carries the AdView itself. That view is created before the load and captured by
 * the listener closure, so the view the caller receives is the one that holds the ad. convert
 * returns as soon as loadAd is called.
 */
package ads.admob.loaders

import android.content.Context
import ads.util.applyResponseInfo
import app.ad.convert.AdConverter
import com.sysalor.ad.AdConfigure
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.bean.AdBean
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

/**
 * Admob横幅广告加载器
 */
internal class BannerAdLoader : AdConverter() {
    override suspend fun convert(
        context: Context,
        adBean: AdBean
    ) {
        val id = if (AdConfigure.instance.debug) "ca-app-pub-3940256099942544/6300978111" else adBean.id
        val adView = AdView(context)
        adView.adUnitId = id
        // The width is converted from pixels to dp by dividing by density and truncating, so 1080
        // px at density 2.75 gives 392.7, which becomes 392 dp.
        adView.setAdSize(
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                context,
                (context.resources.displayMetrics.widthPixels / context.resources.displayMetrics.density).toInt()
            )
        )
        // The listener is attached before loadAd is called, so it is in place when the load
        // finishes.
        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)
                listener?.onResult(AdResult.FailAdResult(adBean, 2, msg = adError.message))
            }

            override fun onAdLoaded() {
                // This callback has no ad parameter, so responseInfo is read from the captured
                // adView.
                adBean.applyResponseInfo(adView.responseInfo)
                listener?.onResult(
                    AdResult.SuccessAdResult(
                        adView,
                        adBean,
                        0,
                        msg = "AdMob横幅广告加载成功"
                    )
                )
            }
        }
        adView.loadAd(AdRequest.Builder().build())
    }
}
