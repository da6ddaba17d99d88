/*
 * The home screen. In onCreate it registers with AdLoad and CallbackRegistry and starts observing
 * Google Play VIP info, and onDestroy undoes the first two registrations. When an export finishes,
 * onEvent records visit counters and, once the screen is resumed, picks a rating prompt or a VIP
 * promotion screen from a count-and-date rule stored in SPUtil. Choosing to rate in one rating
 * branch sets five_stars, which switches later startups from the rating prompt to the promotion
 * screen. Back presses pass through an exit dialog before the activity finishes, and a
 * privacy-version check may show an update dialog after launch.
 */
package com.prirara.retouch.ui.activity.home

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.ad.listener.AdBroadcaster
import app.event.Callback
import app.event.CallbackRegistry
import app.util.ShareVisitStats
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.common.analytics.analysis
import com.sysalor.common.extensions.resToString
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.DateUtil
import com.sysalor.common.util.GotoUtil
import com.sysalor.common.util.NetworkUtil
import com.sysalor.common.util.SPUtil
import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean
import com.prirara.retouch.App
import com.prirara.retouch.db.repository.ImgUseUploadRecordingRepository
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.repositorys.privacy.PrivacyRepository
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import com.prirara.retouch.service.vip.wrap.GooglePayAccountHoldWrap
import com.prirara.retouch.ui.activity.settings.SettingsActivity
import com.prirara.retouch.ui.activity.vip.VipPropagandaActivity
import com.prirara.retouch.ui.base.BaseActivity
import com.prirara.retouch.ui.dialog.ExitAppAdDialog
import com.prirara.retouch.ui.dialog.PrivacyPolicyDialog
import com.prirara.retouch.ui.dialog.RatingFilterDialog
import com.prirara.retouch.ui.dialog.RatingSecondaryFilterDialog
import com.prirara.retouch.ui.dialog.TipsDialog
import com.prirara.retouch.viewmodels.home.HomeViewModel
import com.touchretouch.remove.photoretouch.retouch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Serves as its own click listener for the settings icon and as the listener that CallbackRegistry
 * notifies through onEvent.
 */
class HomeActivity : BaseActivity(), View.OnClickListener, Callback, CallbackRegistry.Callback {

    companion object {
        /**
         * Closes the home screen the way the system back key would, without the exit prompt that
         * onBackPressed shows first.
         */
        fun callSuperOnBackPressed(activity: HomeActivity) {
            activity.superOnBackPressed()
        }
    }

    /**
     * The activity adds this view model as a lifecycle observer in onCreate, so it receives the
     * activity's lifecycle events.
     */
    private val viewModel by viewModels<HomeViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // Paired with AdLoad.unregister in onDestroy.
        AdLoad.register(this)
        findViewById<AppCompatImageView>(R.id.iv_setting).setOnClickListener(this)
        lifecycle.addObserver(viewModel)
        launchInLifecycle {
            // The upload runs in a coroutine started from onCreate, so the layout is not held up
            // while it runs.
            ImgUseUploadRecordingRepository.getInstance().uploadLocalImgUseRecording()
        }

        // 注册 activity 到 CallbackRegistry，导出完成后回调 onEvent
        synchronized(CallbackRegistry.listeners) {
            // The add here and the remove in onDestroy lock the same list object, so changes to
            // the registration are serialized with any other code that locks it.
            CallbackRegistry.listeners.add(this)
        }

        // 开始监听 谷歌账单回调 信息
        GooglePayAccountHoldWrap.service?.observeVipInfo()?.observe(this, VipInfoObserver(this))
        privacyReminder()
    }

    /**
     * Export returns here through HomeContract with extra_export_show_ad set, and the share
     * interstitial is shown on the way back.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.getBooleanExtra("extra_export_show_ad", false) == true) {
            showBackHomeAd()
        }
    }

    /**
     * Dispatched by ExportActivity while this screen is still stopped beneath it. The counters are
     * bumped now; the dialogs wait until the screen is resumed, since a dialog added while stopped
     * is dropped.
     */
    override fun onEvent() {
        showRatingPage()
        // If the lifecycle is destroyed before reaching resumed, this block is cancelled and no
        // dialog appears.
        lifecycleScope.launchWhenResumed { showStartupDialogs() }
    }

    // 启动弹窗
    private fun showStartupDialogs() {
        //是否展示rating 弹窗
        val isShowRatingDialog = if (SPUtil.getSP("five_stars", false)) {
            // Once five_stars is true, the rating prompt is never chosen again, and the else
            // branch below decides about the promotion screen instead.
            false
        } else {
            val lastShowTime = SPUtil.getSP("last_show_time", "") ?: ""
            val currentCount = SPUtil.getSP("show_count", 0)
            Log.d("HomeRating", "count = $currentCount")

            // On any day other than the stored one the prompt is shown whatever the count. On the
            // same day it is shown only at the counts listed below.
            val isToday = DateUtil.isToday(lastShowTime)
            if (!isToday) {
                true
            } else {
                // Worked values: a count of 3 or 10 matches explicitly, a count of 15 gives 15 >
                // 10 and 15 % 5 == 0, so true, and a count of 12 or 7 gives false.
                currentCount == 1 || currentCount == 3 || currentCount == 5 || currentCount == 10 || (currentCount > 10 && (currentCount % 5 == 0))
            }
        }

        //展示 rating 弹窗
        if (isShowRatingDialog) {
            RatingFilterDialog().apply {
                // The callback receives the id of the tapped option and may open the second rating
                // dialog.
                callback = ShowRatingFilterDialog1()
            }.show(supportFragmentManager, "RatingFilterDialog")
        } else {
            //已好评：按相同频率展示会员宣传页
            val isShowedRating = SPUtil.getSP("five_stars", false)
            // This branch is also reached when the count rule above is false, so five_stars is
            // read again and only the rated case continues.
            if (isShowedRating) {
                val lastShowTime = SPUtil.getSP("last_show_time", "") ?: ""
                val currentCount = SPUtil.getSP("show_count", 0)
                val isToday = DateUtil.isToday(lastShowTime)
                val show = if (!isToday) {
                    true
                } else {
                    currentCount == 1 || currentCount == 3 || currentCount == 5 || currentCount == 10 || (currentCount > 10 && (currentCount % 5 == 0))
                }
                // The promotion uses the same date and count rule as the rating prompt, but it is
                // skipped for VIP users.
                if (show && !App.getApp().isVip) {
                    startActivity(Intent(this, VipPropagandaActivity::class.java))
                }
            }
        }
    }

    override fun onBackPressed() {
        // The exit-ad dialog is used only when a native ad is already cached for
        // exitapp_ad_native. Otherwise a confirmation dialog is shown.
        val isLoad = AdManager.getInstance().hasCachedAd("exitapp_ad_native")
        if (isLoad) {
            ExitAppAdDialog().show(supportFragmentManager, "exitAppAdDialog")
        } else {
            TipsDialog.newInstance(
                getString(
                    R.string.z100, R.string.app_name.resToString()
                )
            ).apply {
                // Confirming calls the parent back handling directly, so this override is not
                // entered again and the dialog does not reappear.
                sureListener = View.OnClickListener { superOnBackPressed() }
            }.show(supportFragmentManager)
        }
    }

    /**
     * Bypasses the exit prompt in onBackPressed. The companion function gives access to it from
     * outside the class.
     */
    private fun superOnBackPressed() {
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_setting -> {
                // Drops a rapid second tap, so two settings screens are not started.
                if (ClickUtil.isFastDoubleClick()) return
                startActivity(
                    Intent(
                        this, SettingsActivity::class.java
                    )
                )
            }
        }
    }

    override fun onDestroy() {
        AdLoad.unregister()
        synchronized(CallbackRegistry.listeners) {
            // Removal happens before super.onDestroy, so a destroyed activity stays registered for
            // no longer than this method.
            CallbackRegistry.listeners.remove(this)
        }
        super.onDestroy()
    }

    // 隐私政策版本更新提醒
    fun privacyReminder() {
        launchInLifecycle {
            // Nothing is checked until the user has accepted the privacy agreement, and the check
            // is skipped when offline.
            if (!SPUtil.getSP("sp_privacy_agreement", false)) {
                return@launchInLifecycle
            }
            if (!NetworkUtil.isNetWorkAvailable(this@HomeActivity)) {
                return@launchInLifecycle
            }

            val privacyVersion = PrivacyRepository.getInstance().getPrivacyInfo()
            // A fetched version of "0000" ends the check without showing a dialog.
            if (privacyVersion == "0000") {
                return@launchInLifecycle
            }

            // With nothing stored, "00" is compared. Any other fetched version then shows the
            // dialog, provided the remote XUpdateAgreement text is not empty.
            val localPrivacyVersion = SPUtil.getSP("SP_PRIVACY_VERSION", "00")
            val content = AppRemoteConfig.getInstance().getString("XUpdateAgreement", "")

            if (privacyVersion != localPrivacyVersion && content.isNotEmpty()) {
                // Only a visible dialog with this tag blocks a new one, which prevents two copies
                // stacking.
                val dialog = supportFragmentManager.findFragmentByTag("PrivacyPolicyDialog")
                if (dialog != null && dialog.isVisible) {
                    return@launchInLifecycle
                }

                val frag = PrivacyPolicyDialog().apply {
                    this.clickListener = {
                        when (it) {
                            R.id.btn_got_it -> {
                                // The version is saved only when the got-it button is pressed. Any
                                // other way of closing the dialog leaves the old version stored,
                                // so the dialog comes back on the next check.
                                SPUtil.setSP("SP_PRIVACY_VERSION", privacyVersion)
                            }
                        }
                    }
                }
                frag.show(supportFragmentManager, "PrivacyPolicyDialog")
            }
        }
    }

    /**
     * Handles the first rating dialog. A dislike only logs analytics. A like logs analytics and
     * opens a second dialog whose text and behaviour depend on the remote Audit_switch flag.
     */
    private inner class ShowRatingFilterDialog1 : (Int) -> Unit {
        override fun invoke(chooseType: Int) {
            when (chooseType) {
                R.id.tv_dislike -> {

                    analysis(
                        R.string.anal_score,
                        R.string.anal_first_filter,
                        R.string.anal_dislike,
                        R.string.anal_click
                    )

                    analysis(
                        R.string.anal_score,
                        R.string.anal_first_filter,
                        R.string.anal_page_close
                    )
                }
                R.id.tv_like -> {
                    analysis(
                        R.string.anal_score,
                        R.string.anal_first_filter,
                        R.string.anal_like,
                        R.string.anal_click
                    )

                    launchInLifecycle {
                        val appConfig = AppRemoteConfig.getInstance()
                        // When the switch is on, the rating button opens the store but does not
                        // set five_stars, so the rating prompt can still come back on later
                        // startups.
                        if (appConfig.getBoolean("Audit_switch", false)) {
                            val ratingSecondaryFilterDialog = RatingSecondaryFilterDialog.newInstance(
                                R.string.a270,
                                R.string.a271,
                                R.string.a272,
                                true
                            )

                            ratingSecondaryFilterDialog.callback =  fun (chooseType: Int) {

                                when (chooseType) {
                                    R.id.tv_thanks -> {
                                        analysis(
                                            R.string.anal_score,
                                            R.string.anal_formal,
                                            R.string.anal_no_score,
                                            R.string.anal_click
                                        )

                                        analysis(
                                            R.string.anal_score,
                                            R.string.anal_second_filter,
                                            R.string.anal_formal,
                                            R.string.anal_page_close
                                        )
                                    }
                                    R.id.tv_rating -> {

                                        analysis(
                                            R.string.anal_score,
                                            R.string.anal_formal,
                                            R.string.anal_to_score,
                                            R.string.anal_click
                                        )

                                        GotoUtil.gotoGooglePlay(
                                            this@HomeActivity,
                                            packageName,
                                            R.string.no_activity_found
                                        )

                                        analysis(
                                            R.string.anal_score,
                                            R.string.anal_second_filter,
                                            R.string.anal_formal,
                                            R.string.anal_page_close
                                        )

                                    }

                                }
                            }

                            analysis(
                                R.string.anal_score,
                                R.string.anal_second_filter,
                                R.string.anal_formal,
                                R.string.anal_page_open
                            )

                            ratingSecondaryFilterDialog.show(supportFragmentManager, "RatingSecondaryFilterDialog")
                            // Returning here keeps the non-audit dialog below from also being
                            // shown.
                            return@launchInLifecycle
                        }

                        val ratingSecondaryFilterDialog = RatingSecondaryFilterDialog.newInstance(
                            R.string.a278,
                            R.string.a271,
                            R.string.a279,
                            false
                        )
                        ratingSecondaryFilterDialog.callback = fun (chooseType: Int) {
                            when (chooseType) {
                                R.id.tv_thanks -> {
                                    analysis(
                                        R.string.anal_score,
                                        R.string.anal_second_filter,
                                        R.string.anal_no_formal,
                                        R.string.anal_no_score,
                                        R.string.anal_click
                                    )

                                    analysis(
                                        R.string.anal_score,
                                        R.string.anal_second_filter,
                                        R.string.anal_no_formal,
                                        R.string.anal_page_close
                                    )

                                }
                                R.id.tv_rating -> {

                                    analysis(
                                        R.string.anal_score,
                                        R.string.anal_second_filter,
                                        R.string.anal_no_formal,
                                        R.string.anal_five_rating,
                                        R.string.anal_click
                                    )

                                    // Setting five_stars before leaving for the store permanently
                                    // replaces the startup rating prompt with the promotion-screen
                                    // path.
                                    SPUtil.setSP("five_stars", true)
                                    GotoUtil.gotoGooglePlay(
                                        this@HomeActivity,
                                        packageName,
                                        R.string.no_activity_found
                                    )
                                    analysis(
                                        R.string.anal_score,
                                        R.string.anal_second_filter,
                                        R.string.anal_no_formal,
                                        R.string.anal_page_close
                                    )

                                }

                            }

                        }

                        analysis(
                            R.string.anal_score,
                            R.string.anal_second_filter,
                            R.string.anal_no_formal,
                            R.string.anal_page_open
                        )

                        ratingSecondaryFilterDialog.show(supportFragmentManager, "RatingSecondaryFilterDialog")
                    }

                    // This close event is logged straight after launching the coroutine above,
                    // without waiting for the second dialog to be shown.
                    analysis(
                        R.string.anal_score,
                        R.string.anal_first_filter,
                        R.string.anal_page_close
                    )


                }

            }
        }
    }

    private fun showRatingPage() {
        launchInLifecycle {
            // These are the same keys that showStartupDialogs reads, so each finished export feeds
            // the rating and promotion decision.
            ShareVisitStats.recordDailyVisit("show_count", "last_show_time")
            // A separate counter and time pair is kept for returns to home after an export.
            ShareVisitStats.recordDailyVisit(
                "export_enter_home_count",
                "last_export_enter_home_time"
            )
        }
    }

    private fun showBackHomeAd() {
        launchInLifecycle {
            // If no interstitial is ready, the return to home shows no ad.
            if (AdManager.getInstance().isAdReady("share_ad_Interstitial")) {
                val result = AdManager.getInstance().takeAd("share_ad_Interstitial")
                // takeAd can still yield null after the readiness check, and in that case nothing
                // is shown.
                if (result != null) {
                    // The ad is shown over this screen with a broadcaster for the share_ad placement.
                    AdLoad.showInterstitialAd(
                        this@HomeActivity,
                        result,
                        AdBroadcaster("share_ad")
                    )
                }
            }
        }
    }

    /**
     * Declared as a nested class without inner, so it holds only the activity reference passed to
     * it. Its lifetime is tied to the observe call that uses the activity as owner.
     */
    private class VipInfoObserver constructor(private val activity: HomeActivity) : Observer<GooglePayVipInfoBean?> {

        override fun onChanged(bean: GooglePayVipInfoBean?) {
            if (bean != null) {
                // For notificationType 5, the tip is shown at most once per bean state: the
                // hasShowAccountHoldTips flag gates it, and updateHasShowAccountHoldTips runs on
                // the IO dispatcher afterwards.
                if (bean.notificationType == 5) {
                    if (!bean.hasShowAccountHoldTips) {
                        GooglePayAccountHoldWrap.service?.showAccountHoldTips(activity, activity.supportFragmentManager, bean)
                        activity.lifecycleScope.launch(Dispatchers.IO) { GooglePayAccountHoldWrap.updateHasShowAccountHoldTips() }
                    }
                }

                // Every non-null update re-queries VIP status off the main thread and then calls
                // openSubscriptionManagement with the same bean. A null update does nothing.
                activity.lifecycleScope.launch(Dispatchers.IO) { GooglePayManager.getInstance().queryIsVip() }
                GooglePayAccountHoldWrap.service?.openSubscriptionManagement(activity, bean)
            }
        }
    }
}
