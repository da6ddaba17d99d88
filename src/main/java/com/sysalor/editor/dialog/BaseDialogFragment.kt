/*
 * Base for dialog fragments that inflate a layout chosen by the subclass into a transparent window
 * with no title, then hand the view to initView. It owns a CompositeDisposable and an optional ad
 * broadcast receiver, and releases both in onDestroyView, leaving the disposable null. show
 * removes the fragment and then adds it again with commits that tolerate state loss.
 * showInterstitial shows a ready interstitial ad and runs the navigation callback when the ad
 * closes, or runs the callback at once when no ad is available.
 */
package com.sysalor.editor.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.ad.listener.AdBroadcaster
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdBroadcastReceiver
import io.reactivex.disposables.CompositeDisposable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

abstract class BaseDialogFragment : DialogFragment() {

    /**
     * Defaults to the runtime subclass's simple name and is the transaction tag used by the
     * one-argument show.
     */
    private var tag: String? = this.javaClass.simpleName
    var TAG: String?
        get() = this.tag
        set(value) {
            tag = value
        }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initView(rootView: View)

    var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    private var adReceiver: AdBroadcastReceiver? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requestFeature must run before the window's content is set, which is why it is called
        // here in onCreateView.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Passing attachToRoot as false leaves attaching the view to the fragment framework.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Unregistering a receiver that is not registered throws; the exception is swallowed so
        // that teardown still disposes subscriptions.
        try {
            adReceiver?.let {
                activity?.unregisterReceiver(it)
                adReceiver = null
            }
        } catch (e: Exception) {
        }

        compositeDisposable?.dispose()
        // After teardown this is null, so subclasses must use safe calls on it.
        compositeDisposable = null
    }

    override fun dismiss() {
        // Exceptions from dismissing, such as dismissing after state is saved, are printed instead
        // of rethrown.
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun show(manager: FragmentManager) {
        try {
            // Removing first avoids adding a fragment that is already added. Allowing state loss
            // lets show run after onSaveInstanceState without throwing.
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Coroutines started here belong to lifecycleScope and are cancelled when the fragment is
     * destroyed.
     */
    fun launch(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit,
    ) = lifecycleScope.launch(context, start, block)

    fun showInterstitial(
        adPlacementId: String = "EnterMaterialStore",
        adtag: String,
        jumpFun: () -> Unit,
    ) {
        // If the ad is ready but takeAd returns null, jumpFun runs at once; only a non-null ad
        // delays jumpFun until onAdClose.
        if (AdManager.instance.isAdReady(adPlacementId)) {
            val data = AdManager.instance.takeAd(adPlacementId)
            if (data != null) {
                // Kept in the field so that onDestroyView can unregister it if the dialog goes
                // away before the ad closes.
                adReceiver = AdBroadcastReceiver.register(requireActivity(), adtag)
                adReceiver?.configureListener {
                    onAdClose {
                        jumpFun()

                        // Starts a fresh preload for the same placement once the ad has closed.
                        launch {
                            AdManager.instance.preloadAd(adPlacementId)
                        }

                        try {
                            adReceiver?.let {
                                activity?.unregisterReceiver(it)
                                adReceiver = null
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
                AdLoad.showInterstitialAd(successRequestAdResult = data, adListener = AdBroadcaster(adtag))
            } else {
                jumpFun()
            }
        } else {
            jumpFun()
        }
    }
}
