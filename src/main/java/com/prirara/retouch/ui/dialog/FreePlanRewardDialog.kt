/*
 * A dialog fragment that offers one rewarded ad in exchange for extra free-plan uses. setupViews
 * takes a cached ad and sets up the title and play button by ad type. A rewarded interstitial
 * starts a countdown that shows the ad on its own, while a rewarded video waits for the play
 * button and uses a remotely configured reward count. Ad events come back through a broadcast
 * receiver registered under the same key the show calls pass. A reward adds rewardCount to the
 * free-plan repository, and closing the ad dismisses the dialog.
 */
package com.prirara.retouch.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.sysalor.ad.AdManager
import com.sysalor.ad.AdLoad
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.ad.adbase.AdResult
import com.sysalor.common.analytics.analysis
import com.prirara.retouch.R
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import com.prirara.retouch.ui.base.BaseDialogFragment
import com.prirara.retouch.viewmodels.freeplan.FreePlanViewModel
import app.ad.listener.AdBroadcaster
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FreePlanRewardDialog : BaseDialogFragment(), View.OnClickListener {
    private val viewModel by viewModels<FreePlanViewModel>()

    /**
     * Countdown for the interstitial path. It is cancelled by every button and by onDestroy, so
     * the ad is not shown again after a tap or teardown.
     */
    private var countDownJob: Job? = null

    /**
     * Set once in setupViews. If it is null, the type branches never run and the play button shows
     * nothing.
     */
    private var rewardAd: AdResult.SuccessAdResult? = null
    var onDismissCallback: (() -> Unit)? = null
    private var adListenerBroadcast: AdBroadcastReceiver? = null

    /**
     * The number of free uses credited on onAdRewarded. It is 1 for interstitials and the remote
     * value for videos.
     */
    private var rewardCount = 1

    override fun setupViews(v: View) {
        context?.analysis("激励广告_页面打开")
        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.tv_no_thanks).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_play_btn).setOnClickListener(this)

        val filterRewardKey = AdManager.getInstance().takeAd("freeplan_refresh_ad")
        rewardAd = filterRewardKey

        lifecycleScope.launch {
            val successAdResult = rewardAd ?: return@launch
            val adType = successAdResult.adBean.adType ?: return@launch
            when (adType) {
                "rewardedInterstitial" -> {
                    rewardCount = 1
                    requireView().findViewById<TextView>(R.id.tv_title).text =
                        getString(R.string.z127, rewardCount)
                    // The flow emits 3, 2, 1, 0 one second apart after onStart has already shown
                    // 3. The label therefore reads 3 for about two seconds, then 2, 1 and 0, and
                    // the ad opens about four seconds after launch.
                    countDownJob = lifecycleScope.launch {
                        flow {
                            for (second in 3 downTo 0) {
                                delay(1000)
                                emit(second)
                            }
                        }
                            .onStart {
                                view?.findViewById<TextView>(R.id.tv_play)?.text =
                                    getString(R.string.z110, 3)
                            }
                            .onCompletion {
                                // show the ad only when the countdown was not cancelled
                                if (kotlin.coroutines.coroutineContext.isActive) {
                                    showRewardAd()
                                }
                            }
                            .collect { second ->
                                view?.findViewById<TextView>(R.id.tv_play)?.text =
                                    getString(R.string.z110, second)
                            }
                    }
                }

                "rewardedvideo" -> {
                    // Falls back to 1 when the remote key has no value.
                    rewardCount = AppRemoteConfig.getInstance()
                        .getInt("Benefit_ad_rewarding_Count", 1)
                    requireView().findViewById<TextView>(R.id.tv_title).text =
                        getString(R.string.z127, rewardCount)
                    requireView().findViewById<TextView>(R.id.tv_play).text =
                        getString(R.string.watch_short_video)
                }
            }
        }

        // Uses the same "free_plan" key as the AdBroadcaster passed when showing the ad.
        adListenerBroadcast = AdBroadcastReceiver.register(requireActivity(), "free_plan")

        // Listeners run on the fragment's lifecycleScope, so they depend on the dialog still being
        // alive when the ad reports back.
        adListenerBroadcast?.configureListener {
            onAdClose {
                lifecycleScope.launch {
                    // Waits 300 ms after the ad closes, then notifies the caller before
                    // dismissing.
                    delay(300)
                    onDismissCallback?.invoke()
                    dismiss()
                }
            }
            onAdRewarded {
                lifecycleScope.launch {
                    context?.analysis("激励广告_解锁成功")
                    // Credits the count captured for this ad type, for example the remote value
                    // such as 2 for a rewarded video.
                    viewModel.freePlanInfoRepository.addFreePlanAvailableCount(rewardCount)
                }
            }
        }
    }

    /**
     * Both show calls pass AdBroadcaster("free_plan"), so their events reach the receiver
     * registered in setupViews. A null or unknown type does nothing.
     */
    private fun showRewardAd() {
        when (rewardAd?.adBean?.adType) {
            "rewardedvideo" -> {
                AdLoad.showRewardedVideoAd(activity, successRequestAdResult = rewardAd!!, adListener = AdBroadcaster("free_plan"))
            }

            "rewardedInterstitial" -> {
                AdLoad.showRewardedInterstitialAd(activity, successRequestAdResult = rewardAd!!, adListener = AdBroadcaster("free_plan"))
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close, R.id.tv_no_thanks -> {
                context?.analysis("激励广告_页面关闭")
                // Cancelling before dismissing keeps a running countdown from opening the ad after
                // the user has declined.
                countDownJob?.cancel()
                onDismissCallback?.invoke()
                dismiss()
            }

            R.id.cl_play_btn -> {
                // Stops the countdown so that a tap shows the ad at once and only once.
                countDownJob?.cancel()
                showRewardAd()
            }
        }
    }

    private object KeyListenerBlocker : DialogInterface.OnKeyListener {
        // consumes back key events so the dialog closes only through its buttons
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
            // Returning true consumes the back key; every other key returns false and is handled
            // as usual.
            return keyCode == KeyEvent.KEYCODE_BACK
        }

        val instance = this
    }

    override fun onDestroy() {
        countDownJob?.cancel()
        adListenerBroadcast?.apply {
            // The receiver is unregistered from the hosting activity and the field is cleared, so
            // a second onDestroy does nothing.
            activity?.unregisterReceiver(this)
            adListenerBroadcast = null
        }
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_free_plan_reward_dialog
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart because the dialog object exists by then.
        dialog?.setOnKeyListener(KeyListenerBlocker.instance)
        // don't cancel when touching outside the dialog
        dialog?.setCanceledOnTouchOutside(false)
    }
}
