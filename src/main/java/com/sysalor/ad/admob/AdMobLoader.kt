/*
 * Turns AdMob ads into the AdPresenter contract. loadAds tries a list of AdBean configs in order
 * and emits the first successful AdResult.SuccessAdResult. That result is then passed back into
 * the other methods. Most of them branch on the runtime class of adObject; createView branches on
 * adBean.adType. They attach full-screen and paid-event listeners before showing, build a
 * NativeAdView for native ads, pause or resume banners, and detach listeners or destroy the ad on
 * recycle.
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
import com.sysalor.ad.AdConfigure
import com.sysalor.ad.R
import com.sysalor.ad.adbase.AdContentView
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.bean.AdBean
import com.sysalor.ad.adbase.interfaces.AdLoader.loadByStrategy
import com.sysalor.ad.exception.AdLoadFailException
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd
import ads.admob.loaders.AppOpenAdLoader
import ads.admob.loaders.BannerAdLoader
import ads.admob.loaders.InterstitialAdLoader
import ads.admob.loaders.NativeAdLoader
import ads.admob.loaders.RewardedAdLoader
import ads.admob.loaders.RewardedInterstitialAdLoader
import ad.paidevent.AdViewPaidListener
import ad.paidevent.NativeAdPaidListener
import app.ad.convert.AdConverter
import app.ad.convert.EmptyAdConverter
import app.ad.listener.AdListener2
import app.ad.listener.AdPresenter
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import common.util.logAd
import common.util.logFlow

class AdMobLoader : AdPresenter {

    /**
     * 加载广告
     */
    override suspend fun loadAds(context: Context, adBeans: List<AdBean>): Flow<AdResult> {
        // The flow emits at most one item. Beans are tried one after another inside the
        // collector's coroutine, so a later bean is only requested after the earlier one has
        // finished or failed.
        return flow {
            // Holds the first successful result; it stays null until some bean loads.
            var success: AdResult.SuccessAdResult? = null
            for (adBean in adBeans) {
                try {
                    // The loader is picked by the exact, case-sensitive adType string, so
                    // "rewardedInterstitial" must match in camel case. Any unknown type, such as
                    // "Banner", falls to EmptyAdConverter and is still passed to loadByStrategy.
                    val adLoader: AdConverter = when (adBean.adType) {
                        "banner" -> BannerAdLoader()
                        "splash" -> AppOpenAdLoader()
                        "interstitial" -> InterstitialAdLoader()
                        "native" -> NativeAdLoader()
                        "rewardedvideo" -> RewardedAdLoader()
                        "rewardedInterstitial" -> RewardedInterstitialAdLoader()
                        else -> {
                            EmptyAdConverter()
                        }
                    }
                    // Only a SuccessAdResult stops the loop. Any other AdResult moves on to the
                    // next bean. For example, with beans [native, banner], a non-success native
                    // result leads to a banner request.
                    val result = loadByStrategy(adLoader, context, adBean)
                    if (result is AdResult.SuccessAdResult) {
                        success = result
                        // 拿到一条成功的广告后结束
                        break
                    }
                } catch (e: Exception) {
                    // Every Exception is caught, so one failing bean never ends the flow. Only
                    // AdLoadFailException is logged; other exceptions skip the bean silently.
                    if (e is AdLoadFailException) {
                        logFlow("广告", "广告加载失败，跳过本次广告请求")
                    }
                }
            }
            // If the collector is no longer active the success is dropped.
            success?.let {
                // When no bean succeeded, success is still null here, and the flow completes
                // without emitting anything, so collectors must handle an empty flow.
                if (currentCoroutineContext().isActive) {
                    logFlow("广告", "当前flow 为活跃状态")
                    emit(it)
                }
            }
        }
    }

    /**
     * 展示广告 需要容器
     */
    override fun showBanner(
        activity: Activity,
        group: ViewGroup?,
        successRequestAdResult: AdResult.SuccessAdResult,
        adListener: AdListener2
    ) {
        // Only an AppOpenAd is shown here. For any other adObject type this call does nothing and
        // no listener is invoked.
        when (successRequestAdResult.adObject) {
            is AppOpenAd -> {
                with((successRequestAdResult.adObject as AppOpenAd)) {
                    // The content callback and the paid listener are attached before show, so
                    // show, dismiss and revenue events from this display reach adListener and
                    // reporting.
                    fullScreenContentCallback = AppOpenCallback(adListener, successRequestAdResult)
                    onPaidEventListener = AppOpenPaidListener(this, successRequestAdResult)
                    show(activity)
                }
            }
        }
    }


    /**
     * 展示广告无需展示容器
     */
    override fun showInterstitial(
        activity: Activity,
        successRequestAdResult: AdResult.SuccessAdResult,
        adListener: AdListener2
    ) {
        // Only a RewardedInterstitialAd is handled. Other adObject types return without showing or
        // calling adListener.
        when (successRequestAdResult.adObject) {


            is RewardedInterstitialAd -> {
                with((successRequestAdResult.adObject as RewardedInterstitialAd)) {
                    // fullScreenContentCallback
                    fullScreenContentCallback = RewardedInterstitialCallback(adListener, successRequestAdResult)
                    // 收益回调
                    onPaidEventListener = RewardedInterstitialPaidListener(this, successRequestAdResult)
                    // 展示广告  奖励回调监听
                    show(activity, RewardedInterstitialRewardListener(adListener))
                }
            }
        }
    }

    /**
     * Shows a RewardedAd with content, paid and reward listeners attached first. Any other
     * adObject type is ignored.
     */
    override fun showRewarded(
        activity: Activity,
        successRequestAdResult: AdResult.SuccessAdResult,
        adListener: AdListener2
    ) {
        when (successRequestAdResult.adObject) {

            is RewardedAd -> {
                with((successRequestAdResult.adObject as RewardedAd)) {
                    // fullScreenContentCallback
                    fullScreenContentCallback = RewardedCallback(adListener, successRequestAdResult)
                    // 收益回调
                    onPaidEventListener = RewardedPaidListener(this, successRequestAdResult)
                    // 展示广告
                    show(activity, RewardedRewardListener(adListener))
                }
            }
        }
    }

    /**
     * 广告根据不同类型处理 创建为 View
     */
    override fun createView(successRequestAdResult: AdResult.SuccessAdResult, adView: AdContentView): View? {
        // Branches on the configured adType rather than the object's class. The banner branch uses
        // a safe cast, while the native branch needs adObject to actually be a NativeAd.
        return when (successRequestAdResult.adBean.adType) {
            "banner" -> {
                // The show is reported to the interceptor before the view is checked. It is
                // reported even when adObject turns out not to be an AdView and null is returned.
                AdConfigure.config.interceptor?.onAdShow(successRequestAdResult.adBean)
                // 设置收益回调
                (successRequestAdResult.adObject as? AdView)?.let {
                    // The paid listener is attached and the same AdView instance is returned as
                    // the view to insert into the UI.
                    it.setOnPaidEventListener(AdViewPaidListener(it, successRequestAdResult))
                    it
                }
            }
            "native" -> {
                AdConfigure.config.interceptor?.onAdShow(successRequestAdResult.adBean)
                // The hard cast throws ClassCastException if a bean typed "native" carries a
                // different ad object.
                with((successRequestAdResult.adObject as NativeAd)) {
                    // 收益回调
                    setOnPaidEventListener(NativeAdPaidListener(this, successRequestAdResult))
                    // The MediaView is inflated with no parent and filled with the ad's media
                    // content when present. CENTER_CROP fills its bounds.
                    val mediaViewTemp = (LayoutInflater.from(AdConfigure.getContext())
                        .inflate(R.layout.layout_admob_media_view, null) as MediaView).apply {
                        this@with.mediaContent?.let { mediaContent ->
                            setMediaContent(mediaContent)
                        }
                        setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                    }
                    // This is a non-local return from createView with the wrapping NativeAdView.
                    // It is inflated without a parent, so the caller must add it to a container.
                    return (LayoutInflater.from(AdConfigure.getContext()).inflate(
                        R.layout.layout_admob_unified_native_ad,
                        null
                    ) as NativeAdView).apply {
                        // 移除所有的 子 view
                        removeAllViews()
                        // Template children are cleared and replaced by the caller's contentView.
                        // The asset views registered below must therefore live inside
                        // adView.contentView for the NativeAdView to track them.
                        addView(adView.contentView)
                        // headline
                        adView.titleView?.let { headline ->
                            (headline as? AppCompatTextView)?.let {
                                it.text = this@with.headline
                                // The headline view is registered only when titleView is an
                                // AppCompatTextView; other view types stay unregistered and keep
                                // their text.
                                this.headlineView = adView.titleView
                            }
                        }
                        // media
                        adView.mediaViewContent?.let { mediaViewContent ->
                            mediaViewContent.removeAllViews()
                            mediaViewContent.addView(mediaViewTemp)
                            // When a media slot exists, the fresh MediaView replaces its children
                            // and is registered, and contentImage is hidden so only the SDK media
                            // shows.
                            setMediaView(mediaViewTemp)
                            adView.contentImage?.let { contentImage ->
                                contentImage.visibility = View.GONE
                            }
                        }
                        // calltoaction
                        if (callToAction == null) {
                            // INVISIBLE rather than GONE keeps the button's space in the layout
                            // when the ad has no call to action.
                            adView.callActionView?.visibility = View.INVISIBLE
                        } else {
                            adView.callActionView?.visibility = View.VISIBLE
                            adView.callActionView?.let { actionView ->
                                (actionView as? AppCompatButton)?.apply {
                                    text = this@with.callToAction
                                    callToActionView = this
                                }
                            }
                        }
                        // icon
                        if (icon == null) {
                            // A missing icon uses GONE, so unlike the button and body the icon
                            // slot gives up its space.
                            adView.iconView?.visibility = View.GONE
                        } else {
                            adView.iconView?.visibility = View.VISIBLE
                            adView.iconView?.let { imageView ->
                                (imageView as? AppCompatImageView)?.apply {
                                    this@with.icon?.let { icon ->
                                        setImageDrawable(icon.drawable)
                                    }
                                    iconView = this
                                }
                            }
                        }
                        // body
                        if (body == null) {
                            // A missing body hides the description with INVISIBLE, keeping the
                            // layout height stable.
                            adView.titleDescView?.visibility = View.INVISIBLE
                        } else {
                            adView.titleDescView?.visibility = View.VISIBLE
                            adView.titleDescView?.let { body ->
                                (body as? AppCompatTextView)?.apply {
                                    text = this@with.body
                                    bodyView = this
                                }
                            }
                        }
                        // Called last, after every asset view is registered, so the NativeAdView
                        // binds the ad to the views assigned above.
                        setNativeAd(this@with)
                    }
                }
            }
            else -> {
                // Any other adType, including splash or interstitial, yields no view.
                null
            }
        }
    }

    /**
     * 暂停 如 AdMob banner 需要执行 pause
     */
    override fun prepare(successRequestAdResult: AdResult.SuccessAdResult) {
        // Only banners do real work here by pausing the AdView; the other ad types are only
        // logged.
        when (successRequestAdResult.adObject) {
            is AdView -> {
                logAd("广告", "暂停 横幅广告")
                (successRequestAdResult.adObject as? AdView)?.pause()
            }
            is NativeAd -> {
                logAd("广告", "暂停 原生广告")
            }
            is InterstitialAd -> {
                logAd("广告", "暂停 插屏广告")

            }
            is AppOpenAd -> {
                logAd("广告", "暂停 开屏广告监听")
            }
            is RewardedAd -> {
                logAd("广告", "暂停 激励视频广告监听")
            }
            is RewardedInterstitialAd -> {
                logAd("广告", "暂停 激励插屏广告监听")

            }
        }
    }

    /**
     * 可见可交互 如 AdMob banner 需要执行 resume
     */
    override fun dismiss(successRequestAdResult: AdResult.SuccessAdResult) {
        // Mirrors prepare: only an AdView is resumed, and the other types are only logged.
        when (successRequestAdResult.adObject) {
            is AdView -> {
                logAd("广告", "可见可交互 横幅广告")

                (successRequestAdResult.adObject as? AdView)?.resume()
            }
            is NativeAd -> {
                logAd("广告", "可见可交互 原生广告")

            }
            is InterstitialAd -> {
                logAd("广告", "可见可交互 插屏广告")
            }
            is AppOpenAd -> {
                logAd("广告", "可见可交互 开屏广告监听")

            }
            is RewardedAd -> {
                logAd("广告", "可见可交互 激励视频广告监听")

            }
            is RewardedInterstitialAd -> {
                logAd("广告", "可见可交互 激励插屏广告监听")
            }
        }
    }


    /**
     * 销毁广告对象及其监听
     */
    override fun recycle(successRequestAdResult: AdResult.SuccessAdResult) {
        // Banners and native ads are destroyed. Full-screen ads only have their callbacks cleared,
        // so after recycle they report no further events to the listeners set in the show methods.
        when (successRequestAdResult.adObject) {
            is AdView -> {
                logAd("广告", "销毁AdMob 横幅广告")
                (successRequestAdResult.adObject as? AdView)?.apply {
                    removeAllViews()
                    // The children are removed before destroy, and the AdListener is cleared
                    // afterward.
                    destroy()
                    setAdListener(null)
                }
            }
            is NativeAd -> {
                logAd("广告", "销毁 原生广告")
                (successRequestAdResult.adObject as NativeAd).destroy()
            }
            is InterstitialAd -> {
                logAd("广告", "销毁 插屏广告")
                // Dropping both callbacks releases the references to adListener and the
                // SuccessAdResult held by the listener objects.
                with((successRequestAdResult.adObject as InterstitialAd)) {
                    fullScreenContentCallback = null
                    onPaidEventListener = null
                }
            }
            is AppOpenAd -> {
                logAd("广告", "销毁 开屏广告监听")
                with((successRequestAdResult.adObject as AppOpenAd)) {
                    fullScreenContentCallback = null
                    onPaidEventListener = null
                }
            }
            is RewardedAd -> {
                logAd("广告", "销毁 激励视频广告监听")
                with((successRequestAdResult.adObject as RewardedAd)) {
                    fullScreenContentCallback = null
                    onPaidEventListener = null
                }
            }
            is RewardedInterstitialAd -> {
                logAd("广告", "销毁 激励插屏广告监听")
                with((successRequestAdResult.adObject as RewardedInterstitialAd)) {
                    fullScreenContentCallback = null
                    onPaidEventListener = null
                }
            }
        }
    }

    /**
     * Only an InterstitialAd is shown on this path; an AppOpenAd passed here does nothing. The
     * callbacks are set before show as in the other show methods.
     */
    override fun showSplash(activity: Activity, successRequestAdResult: AdResult.SuccessAdResult, adListener: AdListener2) {
        when (successRequestAdResult.adObject) {

            is InterstitialAd -> {
                with((successRequestAdResult.adObject as InterstitialAd)) {
                    fullScreenContentCallback = InterstitialCallback(adListener, successRequestAdResult)
                    // 收益回调
                    onPaidEventListener = InterstitialPaidListener(this, successRequestAdResult)
                    show(activity)
                }
            }
        }
    }
}
