/*
 * Loads AdMob ads for a list of ad configurations, then builds views for them, shows them and
 * releases them through the AdLoadManager interface. loadAd tries each AdBean in order. It picks a
 * loader from the bean's adType string and emits only the first successful AdResult. That
 * SuccessAdResult is later passed to createAdView for banner and native ads, to one of the show
 * methods for full-screen formats, and to destroyAd for cleanup. The show methods attach this
 * package's callback classes, which pass SDK events on to the caller's AdListener and to the show
 * listener held by AdConfigManager.
 */
package com.sysalor.ad.admob

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.sysalor.ad.AdConfigManager
import com.sysalor.ad.R
import com.sysalor.ad.ad.requestAd.EmptyAdLoadKt
import com.sysalor.ad.adbase.AdLoadFailException
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.NativeAdContentView
import com.sysalor.ad.adbase.bean.AdBean
import com.sysalor.ad.admob.requestAd.AdMobBannerAdLoad
import com.sysalor.ad.admob.requestAd.AdMobInterstitialAdLoad
import com.sysalor.ad.admob.requestAd.AdMobNativeAdLoad
import com.sysalor.ad.admob.requestAd.AdMobRewardedVideoAdLoad
import com.sysalor.ad.admob.requestAd.AdmobRewardedInterstitialAdLoad
import com.sysalor.ad.admob.requestAd.AdmobSplashAdLoad
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import ad.sdk.core.base.api.AdListener
import ad.sdk.core.base.api.AdLoadManager
import common.util.d
import common.util.e
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class AdMobAdLoadManager : AdLoadManager {
    /**
     * Returns a cold flow, so no request is made until it is collected, and it emits at most one
     * result. For example, with beans [banner, native] where the banner request throws
     * AdLoadFailException and the native request succeeds, one error is logged and only the native
     * result is emitted. An empty list, or a list where no request succeeds, gives a flow that
     * completes without emitting.
     */
    override suspend fun loadAd(context: Context, data: MutableList<AdBean>): Flow<AdResult> {
        return withContext(Dispatchers.IO) {
            flow {
                data.forEach {
                    // Reset for each bean and set just before emit, so the catch below can tell a
                    // collector exception raised inside emit apart from a failure of the ad
                    // request itself.
                    var emitting = false
                    try {
                        // Matching is exact and case-sensitive, so a value such as
                        // "rewardedinterstitial" or "Banner" matches no named loader and falls to
                        // EmptyAdLoadKt.
                        val newAdLoad = when (it.adType) {
                            "banner" -> AdMobBannerAdLoad()
                            "native" -> AdMobNativeAdLoad()
                            "splash" -> AdmobSplashAdLoad()
                            "interstitial" -> AdMobInterstitialAdLoad()
                            "rewardedvideo" -> AdMobRewardedVideoAdLoad()
                            "rewardedInterstitial" -> AdmobRewardedInterstitialAdLoad()
                            else -> {
                                EmptyAdLoadKt()
                            }
                        }
                        val requestAdResult = newAdLoad.requestAd(context, it)
                        // Any result other than SuccessAdResult falls through, and the loop moves
                        // on to the next bean.
                        when (requestAdResult) {
                            is AdResult.SuccessAdResult -> {
                                // If the collecting coroutine is no longer active, the result is
                                // dropped, but the flow still returns, so no further beans are
                                // requested.
                                if (currentCoroutineContext().isActive) {
                                    emitting = true
                                    emit(requestAdResult)
                                }
                                // Stop at the first ad that loaded successfully
                                return@flow
                            }
                        }
                    } catch (ex: Exception) {
                        // Cancellation and exceptions from emit propagate; any other exception is
                        // swallowed so the next bean can be tried; only AdLoadFailException is logged.
                        if (emitting || ex is CancellationException) throw ex
                        if (ex is AdLoadFailException) {
                            e("广告", "广告加载失败，跳过本次广告请求")
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the inline view for a loaded banner or native ad and returns null for every other
     * adType. For both handled types, the show listener is notified when the view is built, not
     * when it later becomes visible.
     */
    override fun createAdView(successAdResult: AdResult.SuccessAdResult, adView: NativeAdContentView): View? {
        return when (successAdResult.adBean.adType) {
            "banner" -> {
                AdConfigManager.getInstance().adShowListener?.onAdShow(successAdResult.adBean)
                // The as? cast gives null instead of throwing when the banner's ad object is not
                // an AdView.
                return successAdResult.adObject as? AdView
            }
            "native" -> {
                AdConfigManager.getInstance().adShowListener?.onAdShow(successAdResult.adBean)
                (successAdResult.adObject as NativeAd).let {
                    // Both views are inflated from AdConfigManager's context with no parent, so
                    // layout params from their XML roots are not applied until the caller adds the
                    // returned view to a container.
                    val mediaView = LayoutInflater.from(AdConfigManager.getContext()).inflate(R.layout.layout_admob_media_view, null) as MediaView

                    val adContentView = LayoutInflater.from(AdConfigManager.getContext()).inflate(R.layout.layout_admob_unified_native_ad, null) as NativeAdView
                    // The inflated layout's own children are discarded and replaced by the
                    // caller's content view. The NativeAdView then only wraps the caller's views
                    // and registers them as asset views.
                    adContentView.removeAllViews()
                    adContentView.addView(adView.contentView)

                    (adView.titleView as? AppCompatTextView)?.let { textView ->
                        textView.text = it.headline
                        // The headline is filled in and registered only when titleView is an
                        // AppCompatTextView; any other view type is left untouched.
                        adContentView.headlineView = adView.titleView
                    }

                    // The media view is set up even when mediaViewContent is null, and in that
                    // case it is never attached or registered with the NativeAdView.
                    mediaView.setMediaContent(it.mediaContent)
                    mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    adView.mediaViewContent?.run {
                        removeAllViews()
                        addView(mediaView)
                        adContentView.setMediaView(mediaView)
                        adView.contentImage?.let {contentImage ->
                            contentImage.visible(false)
                        }
                    }

                    // A missing call to action uses INVISIBLE, which keeps the button's space; a
                    // missing icon below uses GONE, which frees its space.
                    if (it.callToAction == null) {
                        adView.callActionView?.visibility = View.INVISIBLE
                    } else {
                        adView.callActionView?.visibility = View.VISIBLE
                        (adView.callActionView as? AppCompatButton)?.let { button ->
                            button.text = it.callToAction
                            adContentView.setCallToActionView(button)
                        }
                    }

                    if (it.icon == null) {
                        adView.iconView?.visibility = View.GONE
                    } else {
                        // The null check above covers icon; the !! is still needed because the SDK
                        // getter's result cannot be smart-cast.
                        adView.iconView?.visibility = View.VISIBLE
                        (adView.iconView as? AppCompatImageView)?.let { icon ->
                            icon.setImageDrawable(it.icon!!.drawable)
                            adContentView.setIconView(icon)
                        }
                    }

                    // A missing body hides the description view but keeps its space in the layout.
                    if (it.body == null) {
                        adView.titleDescView?.visibility = View.INVISIBLE
                    } else {
                        adView.titleDescView?.visibility = View.VISIBLE
                        (adView.titleDescView as? AppCompatTextView)?.let { textView ->
                            textView.text = it.body
                            adContentView.setBodyView(textView)
                        }
                    }

                    // setNativeAd runs after every asset view above has been registered, so the ad
                    // is bound to that finished set of views.
                    adContentView.setNativeAd(it)

                    return adContentView
                }
            }
            else -> {
                // Any adType other than banner and native gets no inline view.
                null
            }
        }
    }

    /**
     * Banners and native ads are destroyed, while interstitial and app-open ads only have their
     * callbacks cleared. RewardedAd and RewardedInterstitialAd objects match no branch, so this
     * method does nothing for them.
     */
    override fun destroyAd(successAdResult: AdResult.SuccessAdResult) {
        when (val adObject = successAdResult.adObject) {
            is AdView -> {
                d("广告", "销毁AdMob 横幅广告")
                // Child views are removed before destroy, and the listener is cleared afterwards,
                // so the AdView keeps no reference to it.
                adObject.removeAllViews()
                adObject.destroy()
                adObject.adListener = null
            }
            is NativeAd -> {
                d("广告", "销毁AdMob 原生广告")
                adObject.destroy()
            }
            is InterstitialAd -> {
                d("广告", "销毁AdMob 插屏广告")
                // Only the callbacks are cleared, so later full-screen and paid events from this
                // ad no longer reach the listeners that were attached to it.
                adObject.fullScreenContentCallback = null
                adObject.onPaidEventListener = null
            }
            is AppOpenAd -> {
                d("广告", "销毁AdMob 开屏广告监听")
                adObject.fullScreenContentCallback = null
                adObject.onPaidEventListener = null
            }
        }
    }

    /**
     * Shows the ad only when the result holds a RewardedAd; for any other object nothing is shown
     * and adListener is never called. The callback is attached before show so the shown, dismissed
     * and failed-to-show events reach the listener. The reward arrives separately through
     * RewardedAdRewardListener.
     */
    override fun showRewardedAd(activity: Activity, successAdResult: AdResult.SuccessAdResult, adListener: AdListener) {
        if (successAdResult.adObject is RewardedAd) {
            (successAdResult.adObject as RewardedAd).run {
                fullScreenContentCallback = RewardedAdCallback(adListener, successAdResult)
                show(activity, RewardedAdRewardListener(adListener))
            }
        }
    }

    /**
     * Uses the same type check and the same callback-before-show order as showRewardedAd, but with
     * no reward listener.
     */
    override fun showInterstitialAd(activity: Activity, successAdResult: AdResult.SuccessAdResult, adListener: AdListener) {
        if (successAdResult.adObject is InterstitialAd) {
            (successAdResult.adObject as InterstitialAd).run {
                fullScreenContentCallback = InterstitialAdCallback(adListener, successAdResult)
                show(activity)
            }
        }
    }

    /**
     * viewGroup is not used: the ad is shown full screen over activity, and a result that is not
     * an AppOpenAd is ignored without calling adListener.
     */
    override fun showAppOpenAd(activity: Activity, viewGroup: ViewGroup, successAdResult: AdResult.SuccessAdResult, adListener: AdListener) {
        (successAdResult.adObject as? AppOpenAd)?.run {
            fullScreenContentCallback = AppOpenAdCallback(adListener, successAdResult)
            show(activity)
        }
    }

    /**
     * Follows showRewardedAd for RewardedInterstitialAd, passing
     * RewardedInterstitialRewardListener as the reward listener.
     */
    override fun showRewardedInterstitialAd(activity: Activity, successAdResult: AdResult.SuccessAdResult, adListener: AdListener) {
        if (successAdResult.adObject is RewardedInterstitialAd) {
            (successAdResult.adObject as RewardedInterstitialAd).run {
                fullScreenContentCallback = RewardedInterstitialAdCallback(adListener, successAdResult)
                show(activity, RewardedInterstitialRewardListener(adListener))
            }
        }
    }
}
