/*
 * Loads an AdMob app-open ad in portrait orientation and emits the outcome as a flow of AdResult.
 * The id is the fixed test id when useTestId is set, and the bean's id otherwise. The callback is
 * created before the load call. On success it applies the response info to the bean and emits a
 * success; on failure it emits a result carrying the SDK's error message. The flow stays open in
 * awaitClose until collection ends, and each result is offered only while the producer is active.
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
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback
import adsdk.core.base.request.load.AdLoad
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.isActive
import adsdk.util.applyResponseInfo

internal class AdmobSplashAdLoad : AdLoad {  //admob 开屏广告加载类

    private val adUnitId = "ADMOB_APP_OPEN_AD_UNIT_ID_PLACEHOLDER" //测试id

    override suspend fun loadAd(context: Context, bean: AdBean): Flow<AdResult> = channelFlow {


        //是否使用测试广告ID
        val useTestId = AdConfigManager.getInstance().useTestId
        val id = if (useTestId) adUnitId else bean?.id
        var adLoadCallback: AppOpenAdLoadCallback? = object : AppOpenAdLoadCallback() {

            override fun onAdLoaded(ad: AppOpenAd) {
                super.onAdLoaded(ad)


                // A success that arrives after the collector has cancelled is ignored rather than
                // emitted.
                if (isActive) {

                    applyResponseInfo(bean, ad.responseInfo)

                    offer(SuccessAdResult(ad, bean, 0, "Admob 开屏广告加载成功"))
                }

            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                super.onAdFailedToLoad(adError)

                if (isActive) {
                    offer(
                        FailAdResult(
                            bean,
                            2,
                            adError.message
                        )
                    )
                }
            }
        }

        val adRequest = AdRequest.Builder().build()

        // The orientation is fixed to portrait on every request, whatever bean is passed in.
        AppOpenAd.load(
            context, id, adRequest,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, adLoadCallback as AppOpenAdLoadCallback
        )

        // This suspension keeps the flow alive until the asynchronous callback has had a chance to
        // send its result.
        awaitClose {
            adLoadCallback = null
        }
    }
}
