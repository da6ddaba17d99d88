/*
 * Gates a feature behind a rewarded ad and reports whether the user earned the reward. On create
 * it takes a cached "vip_fun_config_ad" result, starts a preload for later, and shows a tips
 * dialog offering to watch or close. Watching shows the cached ad by its type; with no usable
 * cached ad, a reload dialog loads one under a 20-second timeout. Ad events come back through a
 * receiver registered as "material_tips", the same name both show methods pass to AdBroadcaster.
 * The result carries has_rewarded and is_vip; a successful VIP purchase started from the fail
 * dialog also returns it.
 */
package com.prirara.retouch.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.ad.listener.AdBroadcaster
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.ad.adbase.AdResult
import com.sysalor.common.analytics.analysis
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.prirara.retouch.App
import com.prirara.retouch.ui.base.BaseActivity
import com.prirara.retouch.ui.dialog.ad.rewardedad.ReloadDialog
import com.prirara.retouch.ui.dialog.ad.rewardedad.RewardedVideoFailDialog
import com.prirara.retouch.ui.dialog.ad.rewardedad.RewardedVideoTipsDialog
import com.touchretouch.remove.photoretouch.retouch.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class MaterialAdRewardedTipsActivity : BaseActivity() {
    private var tipsDialog: RewardedVideoTipsDialog? = null
    private var reloadDialog: ReloadDialog? = null
    private var failDialog: RewardedVideoFailDialog? = null

    /**
     * Set only by onAdRewarded and never reset, so once true it stays true for this activity and
     * is written into the returned intent.
     */
    private var rewardedFlag = false
    private var vipSource = 0

    private var adReceiver3: AdBroadcastReceiver? = null
    private var successAdResult: AdResult.SuccessAdResult? = null

    private var countDownJob: Job? = null //倒计时20秒
    private var loadAdJob: Job? = null

    /**
     * Dismisses all three dialogs before opening the VIP page; onActivityResult matches the same
     * request code 4566.
     */
    private var vipListener: (() -> Unit)? = {
        failDialog?.dismiss()
        tipsDialog?.dismiss()
        reloadDialog?.dismiss()
        SubscriptionVipServiceImplWrap.toVipPromotionActivity(this, vipSource, 4566)
    }

    /**
     * A null cached result or an ad type other than the two listed falls to the reload dialog,
     * which loads a fresh ad.
     */
    private var watchListener: (() -> Unit)? = {
        tipsDialog?.dismiss()
        reloadDialog?.dismiss()
        //展示激励视频广告
        when (successAdResult?.adBean?.adType) {
            "rewardedInterstitial" -> successAdResult?.let { showRewardedInterstitialAd(it) }//激励插屏广告
            "rewardedvideo" -> successAdResult?.let { showRewardedVideoAd(it) }//激励视频广告
            else -> {
                showReloadDialog()
            }
        }
    }

    /**
     * Shared by the tips and fail dialogs; it finishes without setResult, so the caller receives
     * RESULT_CANCELED and no extras.
     */
    private var dismissListener: (() -> Unit)? = {
        tipsDialog?.dismiss()
        analysis(com.sysalor.common.R.string.anal_vip_promotion_rewarded_2)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_rewarded_ad_tips)
        // Must be registered before any ad is shown, because the show calls report to this same
        // name.
        adReceiver3 = AdBroadcastReceiver.register(this, "material_tips")
        adReceiver3?.configureListener {
            onAdRewarded {
                rewardedFlag = true
            }
            onAdClose {
                // Closing an ad without a prior reward callback counts as a failure and offers
                // retry, VIP or close.
                if (rewardedFlag) {
                    analysis(com.sysalor.common.R.string.anal_vip_promotion_rewarded_4)
                    returnResult()
                } else {
                    showFailDialog(this@MaterialAdRewardedTipsActivity)
                }
            }
            onAdLoadedFail {
                timber.log.Timber.tag("激励弹窗").d("加载失败，显示重新加载弹窗")
                showFailDialog(this@MaterialAdRewardedTipsActivity)
            }
        }
        // The ad is taken first, then the preload refills for the next caller in a coroutine tied
        // to this lifecycle.
        successAdResult = AdManager.getInstance().takeAd("vip_fun_config_ad")
        launchInLifecycle {
            AdManager.getInstance().preloadAd("vip_fun_config_ad")
        }
        timber.log.Timber.tag("激励弹窗").d("显示激励弹窗")
        // Only labels the tips dialog; watchListener still checks the real result.
        val adType = successAdResult?.adBean?.adType ?: "rewardedvideo"
        tipsDialog = RewardedVideoTipsDialog().apply {
            arguments = Bundle().apply { putString("adType", adType) }
            watchCallback = watchListener
            closeCallback = dismissListener
        }
        tipsDialog?.show(supportFragmentManager, "watchAdDialog")
    }

    /**
     * Two coroutines race: the timer cancels the load and shows retry, a success cancels the
     * timer. Example: ad arrives at 5 s, so the timer dies and the ad shows; nothing by 20 s, so
     * the load is cancelled and retry appears. The old timer is cancelled first so repeated
     * retries don't stack timeouts.
     */
    private fun loadAd() {
        countDownJob?.cancel()
        countDownJob = launchInLifecycle {
            delay(20 * 1000)
            loadAdJob?.cancel()
            reloadDialog?.showRetry()
        }
        loadAdJob = lifecycleScope
            .launch {
                // Prefers the activity AdLoad holds, falling back to this one.
                var activity = AdLoad.activity
                if (activity == null) {
                    activity = this@MaterialAdRewardedTipsActivity
                }
                AdLoad.loadAd(activity, "vip_fun_config_ad")
                    .collect { adResult ->
                        if (adResult is AdResult.SuccessAdResult) {
                            countDownJob?.cancel()
                            reloadDialog?.dismiss()
                            // Unlike watchListener, any type other than "rewardedvideo" is shown
                            // as a rewarded interstitial here.
                            if (adResult.adBean.adType == "rewardedvideo") {
                                showRewardedVideoAd(adResult)
                            } else {
                                showRewardedInterstitialAd(adResult)
                            }
                        } else {
                            // A failed result shows retry but leaves the timer running.
                            reloadDialog?.showRetry()
                        }
                    }
            }
    }

    private fun showReloadDialog() {
        timber.log.Timber.tag("激励弹窗").d("显示重试加载弹窗")
        // Loading starts before the dialog exists; the timeout's null-safe call tolerates that.
        loadAd()
        val bundle = Bundle()
        reloadDialog = ReloadDialog().apply {
            arguments = bundle
        }
        reloadDialog?.retryCallback = {
            reloadDialog?.showLoading()
            loadAd()
        }
        // Closing here returns a result rather than just finishing, so has_rewarded is reported
        // even when false.
        reloadDialog?.closeCallback = {
            countDownJob?.cancel()
            loadAdJob?.cancel()
            returnResult()
        }
        reloadDialog?.show(supportFragmentManager, "reloadDialog")
    }

    private fun showRewardedInterstitialAd(adResult: AdResult.SuccessAdResult) {
        timber.log.Timber.tag("激励弹窗").d("展示激励插屏广告")
        AdLoad.showRewardedInterstitialAd(
            AdLoad.activity ?: this, adResult, AdBroadcaster("material_tips")
        )
    }

    private fun showRewardedVideoAd(adResult: AdResult.SuccessAdResult) {
        AdLoad.showRewardedVideoAd(
            AdLoad.activity ?: this, adResult, AdBroadcaster("material_tips")
        )
    }

    private fun showFailDialog(activity: MaterialAdRewardedTipsActivity) {
        timber.log.Timber.tag("激励弹窗").d("显示失败弹窗")
        failDialog = RewardedVideoFailDialog()
        // Retry replaces this dialog with a reload dialog that starts a new load.
        failDialog?.retryCallback = {
            failDialog?.dismiss()
            showReloadDialog()
        }
        failDialog?.closeCallback = dismissListener
        failDialog?.vipCallback = vipListener
        failDialog?.show(activity.supportFragmentManager, "failDialog")
    }

    private fun returnResult() {
        val intent = Intent()
        intent.putExtra("has_rewarded", rewardedFlag)
        // Read at return time, so it reflects a purchase just made through the VIP page.
        intent.putExtra("is_vip", App.getApp().isVip)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // VIP开通成功回调
        if (resultCode == Activity.RESULT_OK && requestCode == 4566) {
            returnResult()
        }
    }

    /**
     * Unregisters the receiver and stops the timeout so no callback reaches a destroyed activity.
     */
    override fun onDestroy() {
        adReceiver3?.let {
            unregisterReceiver(it)
            adReceiver3 = null
        }
        countDownJob?.cancel()
        vipListener = null
        watchListener = null
        dismissListener = null
        super.onDestroy()
    }
}
