/*
 * Loads one portrait app-open ad through the Google Mobile Ads SDK and reports the outcome to the
 * inherited listener. convert only starts the load and then returns. The SDK later calls a
 * callback method, which wraps either the loaded ad or the error message in an AdResult together
 * with the same adBean.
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
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * 开屏广告加载器
 */
class AppOpenAdLoader : AdConverter() {
    override suspend fun convert(context: Context, adBean: AdBean) {
        // In debug mode a fixed unit id overrides adBean.id, so the configured id is used only
        // when debug is false.
        val id = if (AdConfigure.instance.debug) "ca-app-pub-3940256099942544/3419835294" else adBean.id
        val adRequest =
            AdRequest.Builder().build()
        AppOpenAd.load(
            context,
            id,
            adRequest,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // listener is nullable, so if none is set when this callback fires, the
                    // failure goes nowhere.
                    listener?.onResult(AdResult.FailAdResult(adBean, 2, msg = adError.message))
                }

                override fun onAdLoaded(ad: AppOpenAd) {
                    // applyResponseInfo runs on adBean before the listener is called, so any
                    // fields it sets are in place when the result arrives.
                    adBean.applyResponseInfo(ad.responseInfo)
                    listener?.onResult(
                        AdResult.SuccessAdResult(
                            ad,
                            adBean,
                            0,
                            msg = "Admob 开屏广告加载成功"
                        )
                    )
                }
            })
    }
}
