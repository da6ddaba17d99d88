/*
 * Shows a dialog that offers a rewarded ad in exchange for extra free-plan uses. setupViews takes
 * a stored ad from AdManager and sets the texts from its ad type. A rewarded interstitial counts
 * down and then plays by itself, while a rewarded video waits for a tap on the play button. A
 * broadcast receiver registered under "free_plan" picks up the events that showRewardedAd's
 * AdBroadcaster("free_plan") sends. A reward adds rewardCount uses to the repository, and closing
 * the ad dismisses the dialog. onDestroy cancels the countdown and unregisters the receiver.
 */
package com.prirara.retouch.ui.dialog

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.ad.listener.AdBroadcaster
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.ad.adbase.AdResult
import com.sysalor.common.analytics.analysis
import com.sysalor.common.R as CommonR
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import com.prirara.retouch.ui.base.BaseDialogFragment
import com.prirara.retouch.viewmodels.freeplan.FreePlanViewModel
import com.touchretouch.remove.photoretouch.retouch.R
import kotlinx.android.synthetic.main.fragment_free_plan_reward_dialog.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class VipUnlockAdDialog : BaseDialogFragment(), View.OnClickListener {

    /**
     * A stateless singleton, so every dialog instance shares the same listener.
     */
    object KeyFilter : DialogInterface.OnKeyListener {
        override fun onKey(dialogInterface: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
            // Returning true consumes the event; back key events are consumed so the dialog closes
            // only through its buttons, and all others go to the dialog's default handling.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    private val viewModel: FreePlanViewModel by viewModels()
    private var adResult: AdResult.SuccessAdResult? = null
    private var adReceiver: AdBroadcastReceiver? = null
    private var countDownJob: Job? = null
    private var rewarded = false//是否已经获取了广告reward

    private var rewardCount = 1//用于云控奖励次数

    override fun getLayoutId(): Int {
        return R.layout.fragment_free_plan_reward_dialog
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, once the fragment's dialog exists; the ?. skips both calls when there is
        // no dialog.
        dialog?.setOnKeyListener(KeyFilter)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun setupViews(rootView: View) {
        context?.analysis(CommonR.string.anal_vip_promotion_rewarded_1)

        iv_close.setOnClickListener(this)
        tv_no_thanks.setOnClickListener(this)
        cl_play_btn.setOnClickListener(this)
        // Null when no ad is stored under this key. No ad-type branch below then runs, the texts
        // keep their layout values and tapping play does nothing.
        adResult = AdManager.getInstance().takeAd("vip_fun_config_ad")

        lifecycleScope.launch {
            adResult?.adBean?.adType?.let {
                when (it) {
                    "rewardedInterstitial" -> {
                        rewardCount = 1
                        tv_title.text =
                            getString(CommonR.string.vip_lib_watch_one_ad_save_image)
                        // Counts down from 3 and then shows the ad automatically
                        countDownJob = lifecycleScope.launch {
                            flow {
                                (3 downTo 0).forEach {
                                    delay(1000L)
                                    emit(it)
                                }
                            }
                                .onStart {
                                    tv_play?.text = getString(CommonR.string.z110, 3)
                                }
                                .onCompletion {
                                    // onCompletion also runs when the job is cancelled, by close,
                                    // by tap or in onDestroy. This check keeps a cancelled
                                    // countdown from showing the ad a second time or after
                                    // dismissal.
                                    if (kotlin.coroutines.coroutineContext.isActive) {
                                        showRewardedAd()
                                    }
                                }
                                .collect {
                                    tv_play?.text = getString(CommonR.string.z110, it)
                                }
                        }
                    }
                    "rewardedvideo" -> {
                        // The number of uses one reward grants comes from remote config,
                        // defaulting to 1. With a configured 3, a single reward adds 3 uses.
                        rewardCount = AppRemoteConfig.getInstance()
                            .getInt("Benefit_ad_rewarding_Count", 1)
                        tv_title.text =
                            getString(CommonR.string.vip_lib_watch_one_ad_save_image)
                        tv_play.text = getString(CommonR.string.watch_short_video)
                    }
                }
            }
        }

        adReceiver = AdBroadcastReceiver.register(requireActivity(), "free_plan")
        adReceiver?.configureListener {
            // The 300 ms wait happens before the dialog is dismissed once the ad closes.
            onAdClose {
                launchInLifecycle {
                    delay(300)
                    dismiss()
                }
            }
            onAdRewarded {
                rewarded = true
                lifecycleScope.launch {
                    context?.analysis(CommonR.string.anal_vip_promotion_rewarded_4)
                    // Runs in lifecycleScope, so it is cancelled if the fragment's lifecycle ends
                    // before it finishes.
                    viewModel.freePlanInfoRepository.addFreePlanAvailableCount(rewardCount)
                }

            }
            onAdShow { }
        }
    }

    /**
     * Called from the countdown's completion and from the play button. Both paths cancel or finish
     * the countdown first, so the ad is shown once.
     */
    fun showRewardedAd() {
        adResult?.adBean?.adType?.let {
            when (it) {
                "rewardedInterstitial" -> {
                    AdLoad.showRewardedInterstitialAd(successRequestAdResult = adResult!!, adListener = AdBroadcaster("free_plan"))
                }
                "rewardedvideo" -> {
                    AdLoad.showRewardedVideoAd(successRequestAdResult = adResult!!, adListener = AdBroadcaster("free_plan"))
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close, R.id.tv_no_thanks -> {
                context?.analysis(CommonR.string.anal_vip_promotion_rewarded_2)
                countDownJob?.cancel()
                dismiss()
            }
            R.id.cl_play_btn -> {
                // The countdown is cancelled first so it cannot also call showRewardedAd when it
                // completes.
                countDownJob?.cancel()
                showRewardedAd()
            }
        }
    }

    override fun onDestroy() {
        countDownJob?.cancel()
        if (adReceiver != null) {
            activity?.unregisterReceiver(adReceiver)
            // Cleared so that a later onDestroy cannot unregister the same receiver twice.
            adReceiver = null
        }
        super.onDestroy()
    }

}
