/*
 * Drives the home screen: on startup it uses stored counters and the last show time to decide
 * whether to prompt for a rating or, for users who already rated, to open the membership page. It
 * also handles back presses with an exit ad or a confirm dialog, and opens settings. It watches
 * Google subscription info to show account-hold and subscription tips and to refresh the VIP
 * state. onCreate registers the activity with the ad loader and the shared ActivityListenerHub
 * list, and onDestroy undoes both, so those two must stay paired. Work that touches repositories,
 * billing or remote config runs in coroutines started with launch.
 */
package com.prirara.retouch.ui.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import app.core.common.counter.ShowCountHelper
import app.core.common.listener.hub.ActivityListenerHub
import app.core.common.listener.hub.ActivityListenerHub.ActivityListener
import app.core.common.pay.hold.AccountHolderManager
import app.core.common.privacy.PrivacyViewModel
import com.sysalor.ad.AdManager
import com.sysalor.ad.AdLoad
import com.sysalor.common.extensions.resToString
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.DateUtil
import com.sysalor.common.util.GotoUtil
import com.sysalor.common.util.NetworkUtil
import com.sysalor.common.util.SPUtil
import com.prirara.retouch.App
import com.prirara.retouch.R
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
import com.prirara.retouch.viewmodels.freeplan.FreePlanViewModel
import com.prirara.retouch.viewmodels.home.HomeViewModel
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Implements ActivityListener so the activity can sit in ActivityListenerHub.listeners while it is
 * alive.
 */
class HomeActivity : BaseActivity(), View.OnClickListener, ActivityListener {

    /**
     * Used in onCreate only as the receiver of run around the record sync.
     */
    val freePlanViewModel: FreePlanViewModel by viewModels()

    private val viewModel: HomeViewModel by viewModels()

    private val privacyViewModel: PrivacyViewModel by viewModels() // 获取 隐私政策 弹框 VM

    // 启动弹窗
    override fun showStartupDialogs() {


        // The rating decision below reads show_count and last_show_time after these two calls, so
        // it sees whatever they leave in storage.
        ShowCountHelper.updateCount("show_count", "last_show_time")
        ShowCountHelper.updateCount("export_enter_home_count", "last_export_enter_home_time")


        //是否展示rating 弹窗
        val isShowRatingDialog = if (SPUtil.getSP("five_stars", false)) {
            false
        } else {
            val lastShowTime = SPUtil.getSP("last_show_time", "") ?: ""
            val currentCount = SPUtil.getSP("show_count", 0)
            Log.d("HomeRating", "count = $currentCount")

            val isToday = DateUtil.isToday(lastShowTime)
            if (!isToday) {
                true
            } else {
                currentCount == 1 || currentCount == 3 || currentCount == 5 || currentCount == 10 || (currentCount > 10 && (currentCount % 5 == 0))
            }
        }

        //展示 rating 弹窗
        if (isShowRatingDialog) {
            val dialog = RatingFilterDialog().apply {
                clickListener = { viewId ->
                    when (viewId) {
                        R.id.tv_like -> {
                            // Remote config is read inside a coroutine. Audit_switch only picks
                            // which texts the second dialog shows and whether five_stars is
                            // stored.
                            this@HomeActivity.launch {
                                val isAudit: Boolean = AppRemoteConfig.getInstance().getBoolean("Audit_switch" , false)
                                if (isAudit) {
                                    // This branch never writes five_stars, so the rating prompt
                                    // keeps following the count schedule even after the user goes
                                    // to the store.
                                    RatingSecondaryFilterDialog.newInstance(
                                        R.string.a270, R.string.a271, R.string.a272
                                    ).apply {
                                        clickListener = { id ->
                                            when (id) {
                                                R.id.tv_rating -> {
                                                    GotoUtil.gotoGooglePlay(this@HomeActivity, this@HomeActivity.packageName, R.string.no_activity_found)
                                                }
                                            }
                                        }
                                    }.show(this@HomeActivity.supportFragmentManager, "RatingSecondaryFilterDialog")
                                } else {
                                    RatingSecondaryFilterDialog.newInstance(
                                        R.string.a278, R.string.a271, R.string.a279
                                    ).apply {
                                        clickListener = { id ->
                                            when (id) {
                                                R.id.tv_rating -> {
                                                    // Stored before leaving for the store, so later
                                                    // startups take the membership-page path instead of
                                                    // the rating prompt.
                                                    SPUtil.setSP("five_stars", true)
                                                    GotoUtil.gotoGooglePlay(this@HomeActivity, this@HomeActivity.packageName, R.string.no_activity_found)
                                                }
                                            }
                                        }
                                    }.show(this@HomeActivity.supportFragmentManager, "RatingSecondaryFilterDialog")
                                }
                            }

                        }
                        else -> {}
                    }
                }
            }
            dialog.show(supportFragmentManager, "RatingFilterDialog")
        }else{
           //已好评：按相同频率展示会员宣传页
            val isShowedRating = SPUtil.getSP("five_stars" ,false)
            if(isShowedRating){
                val lastShowTime = SPUtil.getSP("last_show_time", "") ?: ""
                val currentCount = SPUtil.getSP("show_count", 0)
                val isToday = DateUtil.isToday(lastShowTime)
                val show = if (!isToday) {
                    true
                } else {
                    currentCount == 1 || currentCount == 3 || currentCount == 5 || currentCount == 10 || (currentCount > 10 && (currentCount % 5 == 0))
                }
                if(show && !App.vipService.isVip ){
                    startActivity(Intent(this ,VipPropagandaActivity::class.java))
                }
            }
        }
    }

    override fun onBackPressed() {
        // Whether a native ad is cached for the exit slot decides which dialog appears; without
        // one, the user must confirm before leaving.
        val isLoad = AdManager.getInstance().hasCachedAd("exitapp_ad_native")
        if (isLoad) {
            ExitAppAdDialog().show(supportFragmentManager, "exitAppAdDialog")
        } else {
            TipsDialog.newInstance(
                getString(
                    R.string.z100, R.string.app_name.resToString()
                )
            ).apply {
                // Qualified super reaches BaseActivity's back handling; calling onBackPressed here
                // would reopen this dialog instead of leaving.
                confirmListener = View.OnClickListener { super@HomeActivity.onBackPressed() }
            }.show(supportFragmentManager)
        }
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            R.id.iv_setting -> {
                // Returns early on a rapid second tap so the settings screen is not started twice.
                if (ClickUtil.isFastDoubleClick()) return
                startActivity(
                    Intent(
                        this, SettingsActivity::class.java
                    )
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        AdLoad.registerAdActivity(this)
        findViewById<AppCompatImageView>(R.id.iv_setting).setOnClickListener(this)
        // Lets HomeViewModel receive this activity's lifecycle events.
        lifecycle.addObserver(viewModel)
        launch {
            // run only supplies the view model as receiver; the sync itself goes through the
            // repository singleton.
            freePlanViewModel.run {
                ImgUseUploadRecordingRepository.getInstance().syncRecords()
            }
        }

        // 注册 activity  到 唯一管理者 ActivityListenerHub
        synchronized(ActivityListenerHub.listeners) {
            ActivityListenerHub.listeners.add(this)
        }

        // 开始监听 谷歌账单回调 信息
        val manager: AccountHolderManager? = GooglePayAccountHoldWrap.manager
        // Observed with this activity as lifecycle owner, so updates stop with it. If no manager
        // is set, nothing is observed and no tips appear.
        manager?.vipInfoLiveData()?.observe(this){
            if (null != it) {
                Timber.tag("谷歌订阅").d(it.toString())

                    //-- 处于账号保留状态 且 没有展示过 ， 弹出提示
                if(it.notificationType == 5 && !it.hasShowAccountHoldTips){

                    Timber.tag("谷歌订阅").d("处于账号保留状态，弹出提示")
                    GooglePayAccountHoldWrap.manager?.showAccountHoldTips(this@HomeActivity, supportFragmentManager ,it)

                    launch {
                        GooglePayAccountHoldWrap.markAccountHoldTipsShown()
                    }
                }



                // Each non-null emission re-queries the subscription and pushes the result into
                // the VIP service, whose isVip the membership-page check in showStartupDialogs
                // reads.
                launch {
                    val googlePayIsSubscribed = GooglePayManager.getInstance().isSubscribed()
                    App.vipService.updateVipState(googlePayIsSubscribed)
                }

                // show 谷歌订阅状态 提示
                GooglePayAccountHoldWrap.manager?.showSubscriptionTips(this ,it)

            }
        }

    }


    override fun onDestroy() {
        // Undoes the ad registration and the hub entry from onCreate before the base class tears
        // down.
        AdLoad.unregisterAdActivity()
        synchronized(ActivityListenerHub.listeners) {
            ActivityListenerHub.listeners.remove(this)
        }
        super.onDestroy()
    }

    // 隐私政策版本更新提醒
    fun privacyReminder() {
        // Returns quietly unless the user agreed before, the network is up and the server version
        // is not 0000.
        launch {
            if (!SPUtil.getSP("sp_privacy_agreement", false)) {
                return@launch
            }
            if (!NetworkUtil.isNetWorkAvailable(this@HomeActivity)) {
                return@launch
            }

            val privacyVersion = privacyViewModel.run {
                PrivacyRepository.getInstance().getPrivacyInfo()
            }
            if (privacyVersion == "0000") {
                return@launch
            }

            // With the default 00, a fresh install counts as changed for any server version other
            // than 00. For example, server 0102 against local 00 shows the dialog.
            val localPrivacyVersion = SPUtil.getSP("SP_PRIVACY_VERSION", "00")
            val content = privacyViewModel.run {
                PrivacyRepository.getInstance()
                AppRemoteConfig.getInstance().getString("XUpdateAgreement", "")
            }

            // An empty XUpdateAgreement string suppresses the dialog even when the versions
            // differ.
            if (privacyVersion != localPrivacyVersion && content.isNotEmpty()) {
                // Skips when a dialog with this tag is already visible, so repeated calls do not
                // stack copies.
                val dialog = supportFragmentManager.findFragmentByTag("PrivacyPolicyDialog")
                if (dialog != null && dialog.isVisible) {
                    return@launch
                }

                val frag = PrivacyPolicyDialog().apply {
                    this.clickListener = {
                        when (it) {
                            R.id.btn_got_it -> {
                                // Only this button stores the server version. Closing the dialog
                                // any other way leaves the versions different, so it returns on
                                // the next call.
                                SPUtil.setSP("SP_PRIVACY_VERSION", privacyVersion)
                            }
                        }
                    }
                }
                frag.show(supportFragmentManager, "PrivacyPolicyDialog")
            }
        }
    }
}
