/*
 * A single object gives the app its entry point for ads: it loads ads as a Flow of AdResult, adds
 * the resulting views to containers, shows full-screen ads and releases them afterwards. Load
 * requests by placement name are turned into AdBean lists from AdConfigManager, answered from
 * AdManager's cache when possible and otherwise passed to Api.load. Display and lifecycle calls
 * hand a SuccessAdResult to a loader that Api picks from the result or its advertiser. Call
 * register before relying on the default activity arguments, and call unregister to clear the
 * activity and destroy every cached result.
 */
package com.sysalor.ad

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import app.ad.config.AdConfigManager
import app.ad.listener.AdListener2
import com.sysalor.ad.adbase.AdContentView
import com.sysalor.ad.adbase.AdResult
import com.sysalor.ad.adbase.bean.AdBean
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * The object keeps a static Activity reference, so the reference stays held until unregister
 * clears it.
 */
@SuppressLint("StaticFieldLeak")
@Keep
object AdLoad {
    /**
     * Set by register and cleared by unregister; loadAd and the show methods use it as their
     * default context or activity.
     */
    var activity: Activity? = null

    /**
     * Calls AdConfigManager.getInstance() on every read rather than keeping a copy.
     */
    val adConfig get() = AdConfigManager.getInstance()

    /**
     * No Api is stored here; every helper below calls api() again.
     */
    private fun api() = Api()
    
    fun addAdView(
        adContainer: ViewGroup?,
        adView: View?,
    ) {
        try {
            //添加
            val adParent = adView?.let {
                // A view that already has a parent cannot be added to another one, so it is
                // detached first; a parent that is not a ViewGroup throws here and lands in the
                // catch.
                it.parent?.let { p -> (p as ViewGroup).removeView(it) }
                // adParent stays null when adView is null, so a null view leaves the container as
                // it is.
                adContainer
            }
            adParent?.let {
                // Clearing first keeps at most one ad view in the container.
                it.removeAllViews()
                it.visibility = View.VISIBLE
                it.addView(
                    adView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        } catch (e: Throwable) {
            // Any failure while adding is only printed and never reaches the caller.
            e.printStackTrace()
        }
    }

    fun addExcludePlacement(adPlacement: String) {
        AdConfigManager.getInstance().ignoredPlacements.add(adPlacement)
    }

    fun destroy(successResult: AdResult.SuccessAdResult) {
        // Does nothing if no loader exists for the advertiser.
        api().createLoaderForAdvertiser(successResult.adBean.advertiser)?.recycle(successResult)
    }

    fun getAdView(
        successResult: AdResult.SuccessAdResult,
        nativeAdView: AdContentView
    ): View? {
        // Returns null when no loader matches the result.
        return api().createLoaderForResult(successResult)?.createView(successResult, nativeAdView)
    }

    fun getBannerAdView(
        successResult: AdResult.SuccessAdResult,
        nativeAdView: AdContentView
    ): View? {
        return getAdView(successResult, nativeAdView)
    }

    fun getNativeAdView(
        successResult: AdResult.SuccessAdResult,
        nativeAdView: AdContentView,
    ): View? {
        return getAdView(successResult, nativeAdView)
    }

    fun hasAdConfig(adPlacement: String): Boolean {
        // False both for a placement with no entry and for one mapped to an empty list.
        return !AdConfigManager.getInstance().adsByPlacement[adPlacement].isNullOrEmpty()
    }

    fun isAvailable(adPlacementId: String): Boolean {
        // A null placementFilter makes this false.
        return AdConfigure.getInstance().placementFilter?.isAllowed(adPlacementId) == true
    }

    fun isConfigured(adPlacementId: String): Boolean {
        // True only when a placementFilter exists and reports the id as ignored.
        return AdConfigure.getInstance().placementFilter?.isIgnored(adPlacementId) == true
    }

    suspend fun loadAd(
        context: Context? = activity,
        adPlacement: String,
    ): Flow<AdResult> {
        // Passing false lets the cached result path run.
        return loadAd(context, adPlacement, false)
    }

    suspend fun loadAd(
        context: Context? = activity,
        adPlacement: String,
        fastRequest: Boolean = false,
    ): Flow<AdResult> {
        // The WeakReference is read back at once, so ct is null only when context itself is null.
        val ct = WeakReference(context).get()
            ?: return api().emptyResultFlow("context is null")
        // The argument order resolves to the vararg overload below.
        return loadAd(ct, fastRequest, adPlacement)
            ?: api().emptyResultFlow("context is null")
    }

    suspend fun loadAd(
        context: Context? = activity,
        adBeans: List<AdBean>?,
    ): Flow<AdResult> {
        return loadAd(context, adBeans, false)
    }

    suspend fun loadAd(
        context: Context? = activity,
        adBeans: List<AdBean>?,
        fastRequest: Boolean = false,
    ): Flow<AdResult> {
        val ct = WeakReference(context).get()
            ?: return api().emptyResultFlow("context is null")

        // Reuse a cached result for the placement unless a fresh request is forced
        if (!fastRequest
            && adBeans?.isNotEmpty() == true
            && AdManager.getInstance().takeAd(adBeans[0].placement)?.let { r -> return flowOf(r) } != null
        ) ;

        // This point is reached when fastRequest is true, adBeans is null or empty, or takeAd
        // found nothing for the first bean's placement.
        return api().load(ct, adBeans)
            ?: api().emptyResultFlow("context is null")
    }

    suspend fun loadAd(
        context: Context? = activity,
        vararg adPlacements: String,
    ): Flow<AdResult> {
        return loadAd(context, false, *adPlacements)
    }

    suspend fun loadAd(
        context: Context? = activity,
        fastRequest: Boolean = false,
        vararg adPlacements: String,
    ): Flow<AdResult> {
        val ct = WeakReference(context).get()
            ?: return api().emptyResultFlow("context is null")
        // Only the first bean's placement is used for the cache lookup. For example, placements
        // "a" and "b" with two and one configured beans give three beans, and the cache is checked
        // for "a".
        val placements = adPlacements.copyOf()
        val beans = mutableListOf<AdBean>()
        placements.forEach {
            // Placements without a config entry add nothing, and a placement listed twice adds its
            // beans twice.
            AdConfigManager.getInstance().adsByPlacement[it]?.let(beans::addAll)
        }
        val adBeans = beans.toList()
        return loadAd(ct, adBeans, fastRequest)
            ?: api().emptyResultFlow("context is null")
    }

    fun pause(successResult: AdResult.SuccessAdResult) {
        api().createLoaderForAdvertiser(successResult.adBean.advertiser)?.prepare(successResult)
    }

    fun register(activity: Activity) {
        // Replaces any activity registered earlier.
        this.activity = activity
    }

    fun removeAdView(
        adContainer: ViewGroup?,
    ) {
        adContainer?.removeAllViews()
        if (adContainer != null) {
            // GONE also removes the emptied container from layout.
            adContainer.visibility = View.GONE
        }
    }

    fun removeExcludePlacement(adPlacement: String) {
        AdConfigManager.getInstance().ignoredPlacements.remove(adPlacement)
    }

    fun resume(successResult: AdResult.SuccessAdResult) {
        api().createLoaderForAdvertiser(successResult.adBean.advertiser)?.dismiss(successResult)
    }

    fun showFullScreenAd(
        activity: Activity? = this.activity,
        successResult: AdResult.SuccessAdResult,
        adListener: AdListener2,
    ) {
        // Any other adType string shows nothing and gives no callback here.
        when (successResult.adBean.adType) {
            "interstitial" -> {
                showInterstitialAd(activity, successResult, adListener)
            }
            "rewardedvideo" -> {
                showRewardedVideoAd(activity, successResult, adListener)
            }
            "rewardedInterstitial" -> {
                showRewardedInterstitialAd(activity, successResult, adListener)
            }
        }
    }

    fun showInterstitialAd(
        activity: Activity? = this.activity,
        successRequestAdResult: AdResult.SuccessAdResult,
        adListener: AdListener2,
    ) {
        // With a null activity nothing is shown and the listener is not called.
        WeakReference(activity).get()?.let {
            api().createLoaderForResult(successRequestAdResult)?.showSplash(it, successRequestAdResult, adListener)
        }
    }

    fun showRewardedInterstitialAd(
        activity: Activity? = this.activity,
        successRequestAdResult: AdResult.SuccessAdResult,
        adListener: AdListener2,
    ) {
        WeakReference(activity).get()?.let {
            api().createLoaderForResult(successRequestAdResult)?.showInterstitial(it, successRequestAdResult, adListener)
        }
    }

    fun showRewardedVideoAd(
        activity: Activity? = this.activity,
        successRequestAdResult: AdResult.SuccessAdResult,
        adListener: AdListener2,
    ) {
        WeakReference(activity).get()?.let {
            api().createLoaderForResult(successRequestAdResult)?.showRewarded(it, successRequestAdResult, adListener)
        }
    }

    fun showSplashAd(
        activity: Activity,
        adContainer: ViewGroup?,
        successRequestAdResult: AdResult.SuccessAdResult,
        adListener: AdListener2,
    ) {
        WeakReference(activity).get()?.let {
            api().createLoaderForResult(successRequestAdResult)?.showBanner(it, adContainer, successRequestAdResult, adListener)
        }
    }

    fun unregister() {
        // Dropping the activity first makes later calls that use the default activity do nothing.
        activity = null
        val manager = AdManager.getInstance()
        for (i in manager.cache) {
            destroy(i)
        }
        // The cache is cleared only after the loop, so it is never changed while being iterated,
        // and afterwards it holds no destroyed results.
        manager.cache.clear()
    }
}
