/*
 * Supplies common behaviour for the app's screens. It wraps the base context through the language
 * service and runs coroutines on the lifecycle scope. When its exception handler is called, it
 * uploads the exception and finishes the screen. Banner ads load into a caller-given container
 * that is held weakly, and the shown result is kept so onDestroy can release it. A back press may
 * first show a taken interstitial, whose close event arrives through a registered receiver that
 * unregisters itself and finishes the screen.
 */
package com.sysalor.editor.activity

import android.content.Context
import android.os.Bundle
import androidx.core.view.isVisible
import android.util.Log
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.ad.adbase.AdContentView
import com.sysalor.ad.adbase.AdResult
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysisOnAppStart
import com.sysalor.common.exception.UncaughtExceptionHandler
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.crashlytics.wrap.CrashlyticsServiceWrap
import com.sysalor.component.service.language.wrap.LanguageServiceWrap
import com.sysalor.component.service.remoteconfig.wrap.RemoteConfigServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.adapter.ad.BannerAdAdapter
import com.sysalor.material.util.log

import app.ad.listener.AdBroadcaster
import app.ad.listener.SimpleAdListener

import io.reactivex.disposables.CompositeDisposable

import java.lang.ref.WeakReference

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import timber.log.Timber

/**
 * Subclasses inherit the teardown in onDestroy, so any override must call super or that teardown
 * is skipped.
 */
abstract class BaseActivity : AppCompatActivity(), UncaughtExceptionHandler {

    companion object {
        /**
         * Run once before a non-VIP save; returns true when it showed tips, which abandons that
         * save. Callers clear it after use.
         */
        var saveTipsListener: (() -> Boolean)? = null
    }

    /**
     * Disposed and set to null in onDestroy, so later users must go through the nullable
     * reference.
     */
    var compositeDisposable : CompositeDisposable? = CompositeDisposable()

    /**
     * Weak so a pending banner coroutine does not hold the container; it is replaced on each
     * loadBannerAd call that passes the checks.
     */
    private var viewGroupRef: WeakReference<ViewGroup>? = null

    /**
     * The banner result currently shown; onDestroy hands it to AdLoad.destroy and clears it.
     */
    private var adSuccessResult: AdResult.SuccessAdResult? = null

    /**
     * Non-null only from registering for a back_home interstitial until the close handler or
     * onDestroy unregisters it, whichever runs first.
     */
    private var backHomeReceiver: AdBroadcastReceiver? = null

    private var bannerListener: SimpleAdListener? = object : SimpleAdListener() {
        override fun onAdDisLike() {
            // Dislike events are ignored for the banner.
        }
    }

    fun exceptionExit() {
        this.finish()
    }

    /**
     * Only a non-null base is wrapped by the language service; null goes straight to the
     * superclass.
     */
    override fun attachBaseContext(newBase: Context?) {
        if (newBase != null) {
            val context = LanguageServiceWrap.attachBaseContext(newBase)
            super.attachBaseContext(context)
        } else {
            super.attachBaseContext(newBase)
        }
    }

    override fun uncaughtException(t: Thread, throwable: Throwable) {
        handleException(t, throwable)
    }

    /**
     * Open so subclasses may change the reaction; the default uploads the exception first, then
     * finishes the screen.
     */
    open fun handleException(t: Thread, e: Throwable) {
        CrashlyticsServiceWrap.uploadException(e)
        finish()
    }

    /**
     * Coroutines started here use lifecycleScope, so they are cancelled when the activity is
     * destroyed.
     */
    fun launch(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return lifecycleScope.launch(context, start, block)
    }

    /**
     * Adds [fragment] to [containerId] under [tag], unless the screen was recreated and already
     * holds the one restored under that tag, so no second one is stacked on it. Returns the one
     * that shows.
     */
    inline fun <reified T : Fragment> addFragmentOnce(containerId: Int, fragment: T, tag: String): T =
        supportFragmentManager.findFragmentByTag(tag) as? T
            ?: fragment.also { supportFragmentManager.beginTransaction().add(containerId, it, tag).commit() }

    /**
     * Loads only when the placement has ad config, is configured and the user is not VIP;
     * otherwise the container is left untouched.
     */
    fun loadBannerAd(
        viewGroup: ViewGroup,
        id: String = "Main_interface_banner"
    ) {
        if (AdLoad.hasAdConfig(id) &&
            !BaseContext.instance.isVip() &&
            AdLoad.isConfigured(id)
        ) {
            viewGroupRef = WeakReference(viewGroup)
            val activityWeakReference = WeakReference(this)
            // This local shadows the field and is written by the collector, then polled below; the
            // field is set only once a view has been built.
            var adSuccessResult: AdResult.SuccessAdResult? = null
            launch {
                // collect returns only when the load flow completes, so the wait below starts
                // after that, and the last success emitted is the one kept.
                AdLoad.loadAd(adPlacement = id, fastRequest = false).collect {
                    if (it is AdResult.SuccessAdResult) {
                        adSuccessResult = it
                    }
                }

                // Wait up to 3 seconds for the ad result to arrive
                withContext(Dispatchers.IO) {
                    // If no success has arrived, withTimeout throws a cancellation after 3000 ms
                    // that ends this coroutine, so nothing is shown. For example, a flow that
                    // emits only failures leads to about 30 polls at 100 ms, then the timeout.
                    withTimeout(3000) {
                        while (adSuccessResult == null) {
                            delay(100)
                        }
                    }
                }
                // Display is skipped if the activity has already been collected.
                activityWeakReference.get()?.let { activity ->
                    adSuccessResult?.let {
                        Log.e("BannerAd", "banner回调到展示界面")
                        Log.e(
                            "BannerAd",
                            "banner回调到展示界面 对象 activity==" + activityWeakReference.get().toString()
                        )
                        val adContentView: AdContentView = BannerAdAdapter(activity).adView
                        adContentView.adListener = bannerListener
                        val adView = AdLoad.getAdView(it, adContentView)
                        this@BaseActivity.adSuccessResult = adSuccessResult
                        Log.e("BannerAd", "adView = $adView")
                        // Each step re-reads the weak reference, and any exception is only logged,
                        // so a missing or failing container never crashes the screen.
                        try {
                            viewGroupRef?.get()?.removeAllViews()
                            viewGroupRef?.get()?.let { group -> group.isVisible = true }
                            viewGroupRef?.get()?.addView(adView)
                        } catch (e: Throwable) {
                            Log.e("BannerAd", "addView异常 ${e.message}")
                        }
                        Log.e("BannerAd", "banner展示成功")
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log(msg = "test----name:${javaClass.simpleName}")
        //语言
        LanguageServiceWrap.changeAppContext(this)

        analysisOnAppStart(this)

        val intent = intent
        // A launch intent carrying clipData refreshes VIP state, ad config and then both remote
        // configs, one after another in one coroutine.
        if (intent.clipData != null) {
            launch {
                Timber.tag("Intent").d("clipData 不为空，更新数据")
                SubscriptionVipServiceImplWrap.updateVipInfo()
                AdServiceWrap.updateAdConfig()
                RemoteConfigServiceWrap.updateEnergyRemoteConfig()
                RemoteConfigServiceWrap.updateFirebaseRemoteConfig()
            }
        }
    }

    override fun onDestroy() {
        // Order: disposables, receiver, listener, banner ad, then container views, all before
        // super.onDestroy.
        compositeDisposable?.dispose()
        compositeDisposable = null
        // The close handler may already have unregistered the receiver; any error here is only
        // printed.
        try {
            backHomeReceiver?.let {
                unregisterReceiver(it)
                backHomeReceiver = null
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        bannerListener = null
        adSuccessResult?.run {
            AdLoad.destroy(this)
            adSuccessResult = null
        }
        viewGroupRef?.get()?.removeAllViews()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // A user who became VIP while away loses the banner views on return, while the ad result
        // itself is kept until onDestroy.
        if (BaseContext.instance.isVip()) {
            viewGroupRef?.get()?.removeAllViews()
        }
    }

    /**
     * Falls back to the default back action when no back_home ad is ready or takeAd returns null.
     */
    fun showInterstitialAndBackPressed() {
        if (AdManager.getInstance().isAdReady("back_home")) {
            val adResult = AdManager.getInstance().takeAd("back_home")
            if (adResult != null) {
                // The receiver is registered before the ad is shown, so the close event has a
                // listener from the start.
                backHomeReceiver = AdBroadcastReceiver.register(this, "back_home").apply {
                    configureListener {
                        onAdClose {
                            try {
                                backHomeReceiver?.let {
                                    unregisterReceiver(it)
                                    backHomeReceiver = null
                                }
                            } catch (e: Throwable) {
                                e.printStackTrace()
                            }
                            // Finishing here makes the back action complete only after the
                            // interstitial closes.
                            finish()
                        }
                    }
                }
                AdLoad.showInterstitialAd(successRequestAdResult = adResult, adListener = AdBroadcaster("back_home"))
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }
}
