/*
 * Base fragment that inflates its layout once and reuses that view each time the view is
 * recreated. It calls initView and then, 100 ms later, loadData. When the view is destroyed it
 * disposes Rx subscriptions and unregisters any ad receiver. showInterstitial shows a ready
 * interstitial ad and runs the navigation callback when the ad closes, or runs it at once when no
 * ad is available.
 */
package com.sysalor.editor.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.material.util.log

import app.ad.listener.AdBroadcaster

import io.reactivex.disposables.CompositeDisposable

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseFragment : Fragment() {

    protected var contentView: View? = null

    /**
     * Set to null after disposal in onDestroyView and not recreated, so it stays null for later
     * view recreations.
     */
    var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    private var adReceiver: AdBroadcastReceiver? = null

    ///////////////////////////////////////////////////////////////////////////

    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)

    abstract fun loadData()
    ///////////////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////
    // 增加协程扩展
    ///////////////////////////////////////////////////////////////////////////

    fun launch(
            context: CoroutineContext = EmptyCoroutineContext,
            start: CoroutineStart = CoroutineStart.DEFAULT,
            block: suspend CoroutineScope.() -> Unit
    ) : Job{
        return this.lifecycleScope.launch(context, start, block)
    }

    open fun onBackPressed() {
        activity?.finish()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        log(msg = "test----name:${javaClass.simpleName}")
        // A layout id of zero or less falls back to Fragment's default, which supplies no view.
        return if (getLayoutId() > 0) {
            if (contentView == null) {
                contentView = inflater.inflate(getLayoutId(), container, false)
            }
            (contentView!!.parent as ViewGroup?)?.removeView(contentView)
            contentView
        } else {
            super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    override fun onDestroyView() {
        compositeDisposable?.dispose()
        compositeDisposable = null

        // Any exception from unregistering is ignored, so the rest of the teardown still runs.
        try {
            adReceiver?.let {
                activity?.unregisterReceiver(it)
                adReceiver = null
            }
        } catch (e: Exception) {
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView(view)
        // Posting the call defers loadData to the view's message queue, after onViewCreated has
        // returned.
        view.postDelayed({
            loadData()
        }, 100L)
    }

    /**
     * Does nothing until the layout has been inflated at least once.
     */
    fun refresh() {
        contentView?.let {
            initView(it)
            loadData()
        }
    }

    fun showInterstitial(adPlacementId: String? = "EnterMaterialStore", adtag: String, jumpFun: () -> Unit) {
        // A null placement stands for the default one.
        val adPlacementId = adPlacementId ?: "EnterMaterialStore"
        if (AdManager.getInstance().isAdReady(adPlacementId)) {
            val adResult = AdManager.getInstance().takeAd(adPlacementId)

            // A null result from takeAd leads to navigation without an ad, even though isAdReady
            // returned true.
            if (adResult != null) {
                val receiver = AdBroadcastReceiver.register(requireActivity(), adtag)
                adReceiver = receiver
                receiver?.configureListener {
                    onAdClose {
                        jumpFun()
                        lifecycleScope.launch {
                            AdManager.getInstance().preloadAd(adPlacementId)
                        }

                        // Unregistering on close means a later showInterstitial call registers a
                        // fresh receiver.
                        try {
                            adReceiver?.let {
                                activity?.unregisterReceiver(it)
                                adReceiver = null
                            }
                        } catch (e: Exception) {
                        }

                    }
                }
                AdLoad.showInterstitialAd(successRequestAdResult = adResult, adListener = AdBroadcaster(adtag))
            } else {
                jumpFun()
            }
        } else {
            jumpFun()
        }
    }
}
