/*
 * Runs the launch screen: it starts config and data loading, then routes the user to the home
 * screen, the VIP page or RemoveAdsActivity, and may show an app-open ad on the way. onCreate
 * launches one lifecycle coroutine that loads data and picks the route from the only_show extra,
 * VIP status, the first_use flag and today's inCount. A second coroutine watches
 * viewModel.adConfigState and calls showSplash, which loads the ad. The ad's close, skip and
 * timeout events use the "splash" name, the same name the receiver from initAppOpenAD is
 * registered with, and they lead to startGoHome. Each scheduled navigation is stored in goHomeJob,
 * and several routes cancel it before starting their own.
 */
package com.prirara.retouch.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import com.sysalor.ad.AdLoad
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.ad.adbase.AdResult
import app.ad.listener.AdBroadcaster
import com.sysalor.common.util.SPUtil
import com.sysalor.common.util.ThreadPoolUtil
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.prirara.retouch.App
import app.activity.contract.VipStringContract
import com.prirara.retouch.db.repository.AppDataInfoRepository
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.repositorys.firebase.RemoteConfig
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import com.prirara.retouch.repositorys.splash.SplashRepository
import app.viewmodel.splash.IgnoreErrorObserver
import app.viewmodel.splash.RemoteConfigObserver
import app.util.UuidPollTask
import com.prirara.retouch.ui.activity.home.HomeActivity
import com.prirara.retouch.ui.activity.vip.VipPropagandaActivity
import com.prirara.retouch.ui.base.BaseActivity
import com.prirara.retouch.viewmodels.splash.SplashViewModel
import com.touchretouch.remove.photoretouch.retouch.R
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import java.lang.ref.WeakReference

class SplashActivity : BaseActivity() {

    private val viewModel: SplashViewModel by viewModels()

    /**
     * Set from the "only_show" extra. When true, the screen is only displayed for a while and then
     * finishes, with no routing onward.
     */
    private var onlyShow = false

    private var splashAdReceiver: AdBroadcastReceiver? = null

    /**
     * 第一次启动进入vip页可以直接关闭进入主页
     */
    private val vipResultLauncher = registerForActivityResult(
        VipStringContract(
            VipPropagandaActivity::class.java
        )
    ) {
        // The returned result is ignored: whatever the VIP page returns, the home screen opens
        // with no delay.
        goHome2(0)
    }
    /**
     * Holds the latest navigation coroutine from goHome2 or startGoHome. Routes that cancel it
     * stop an earlier scheduled launch of the home screen from running alongside their own.
     */
    private var goHomeJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registers the receiver that turns splash ad close, skip or timeout events into
        // startGoHome. onDestroy unregisters it.
        initAppOpenAD()
        setContentView(R.layout.activity_splash)
        if (!onlyShow) {
            ThreadPoolUtil.execute(UuidPollTask { userId -> setFirebaseUserId(userId.toString()) })
            EnjoyStaInternal.getInstance().eventReportActiveDevice()
            EnjoyStaInternal.getInstance().eventReportNormal("app_open")
        }

        lifecycle.addObserver(viewModel)

        onlyShow = intent.getBooleanExtra("only_show", false)
        // Remote config results go to RemoteConfigObserver, and errors go to IgnoreErrorObserver.
        // The subscription is kept in viewModel.disposables.
        viewModel.disposables.add(
            AppRemoteConfig.getInstance().fetchRemoteConfig()
                .subscribe(RemoteConfigObserver(viewModel), IgnoreErrorObserver)
        )
        SPUtil.setSP("sp_privacy_agreement", true)

        launchInLifecycle {
            if (!onlyShow) {
                AppDataInfoRepository.getInstance().initTodayInfo()
            }
            // 拉取远程配置
            RemoteConfig.getInstance().fetchConfig()

            // 执行一些数据异步操作
            initViewModelData()

            if (onlyShow) {
                // The countdown runs only while the activity is started. It cancels any pending
                // home launch, so after 3000 ms the activity just finishes.
                lifecycleScope.launchWhenStarted {
                    goHomeJob?.cancel()
                    delay(3000)
                    finish()
                }
                return@launchInLifecycle
            }


            val isVip = GooglePayManager.getInstance().queryIsVip()


            // 第一次回话第一次使用的用户
            val firstUse = SPUtil.getSP("first_use", true)

            // A VIP user skips the first-use branch even on the first install, and so does anyone
            // whose first_use flag is already false.
            if (!firstUse || onlyShow || isVip) {
                // 现有用户
                val todayData = AppDataInfoRepository.getInstance().getTodayData()
                // When todayData is null, this coroutine starts no navigation. Only the ad
                // callbacks can still move on.
                if (todayData != null) {
                    // When inCount is 1, a non-VIP user sees the VIP page after 2500 ms and a VIP
                    // user goes home after 2500 ms. Any other count goes home after goHome2's
                    // default of 3000 ms.
                    if (todayData.inCount == 1 && !onlyShow) {
                        if (!isVip) {
                            goHomeJob?.cancel()
                            delay(2500)
                            val options =
                                ActivityOptionsCompat.makeCustomAnimation(
                                    this@SplashActivity,
                                    R.anim.anim_alpha_in,
                                    R.anim.anim_alpha_out
                                )
                            vipResultLauncher.launch("", options)
                        } else {
                            delay(2500)
                            goHome2(0)
                        }
                    } else {
                        goHome2()
                    }
                }
                return@launchInLifecycle
            }

            goHomeJob?.cancel()
            // The flag is cleared before the 2500 ms wait, so the next launch takes the
            // returning-user route even if this one ends early.
            SPUtil.setSP("first_use", false)
            delay(2500)
            Intent(
                this@SplashActivity,
                RemoveAdsActivity::class.java
            ).apply {
                startActivity(this)
            }
            finish()
        }

        lifecycleScope.launch {
            viewModel.adConfigState.collect {
                // adConfigState can be null, false or true, and only true goes on. onDestroy sets
                // it back to null.
                if (it != true) return@collect
                if (!SplashRepository.instance.showGuidePage()) {
                    val todayData = AppDataInfoRepository.getInstance().getTodayData()
                    // When inCount is 1, the first coroutine already handles navigation through
                    // the VIP page or a delayed goHome2, so no ad is shown.
                    if (todayData != null && todayData.inCount == 1) {
                        return@collect
                    }
                    showSplash()
                }
            }
        }

        lifecycleScope.launch { viewModel.queryMyPurchases() }
    }

    private fun initAppOpenAD() {
        splashAdReceiver = AdBroadcastReceiver.register(this@SplashActivity, "splash")
        splashAdReceiver?.configureListener {
            onTimeOver {
                startGoHome(onlyShow, 0)
            }
            onAdClose {
                startGoHome(onlyShow, 0)
            }
            onAdSkip {
                startGoHome(onlyShow, 0)
            }
            onTimeOver {
            }
        }
    }

    override fun onDestroy() {
        viewModel.adConfigState.value = null
        splashAdReceiver?.let {
            unregisterReceiver(it)
            splashAdReceiver = null
        }
        super.onDestroy()
    }

    private fun setFirebaseUserId(userId: String) {
        try {
            FirebaseAnalytics.getInstance(applicationContext)
                .setUserId(userId)
            FirebaseAnalytics.getInstance(applicationContext)
                .appInstanceId
                .addOnCompleteListener { task: Task<String?> ->
                    if (task.isSuccessful) {

                    }
                }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * Callers here pass 0; the default is 3000 ms. This replaces goHomeJob without cancelling the
     * job already stored there.
     */
    fun goHome2(delayTime: Long = 3000) {
        goHomeJob = launchInLifecycle {
            delay(delayTime)
            Intent(
                this@SplashActivity,
                HomeActivity::class.java
            ).apply {
                startActivity(this)
            }
            overridePendingTransition(
                R.anim.anim_alpha_in,
                R.anim.anim_alpha_out
            )
            finish()
        }
    }

    /**
     * The onlyShow parameter shadows the field, and the callers pass the field. The splash
     * intent's extras are copied into the intent for HomeActivity.
     */
    private fun startGoHome(onlyShow: Boolean, delayTime: Long) {
        goHomeJob = launchInLifecycle {
            delay(delayTime)
            if (onlyShow) {
                finish()
                return@launchInLifecycle
            }
            Intent(
                this@SplashActivity,
                HomeActivity::class.java
            ).apply {
                putExtras(
                    this@SplashActivity.intent
                )
                startActivity(this)
                finish()
            }
        }
    }

    private suspend fun initViewModelData() {
        viewModel.initDatas()
    }

    private fun showSplash() {
        // After the load finishes, the activity is read back from this weak reference. If it is
        // gone, the code falls through to onAdClose.
        val wr = WeakReference(this)
        lifecycleScope.launch {
            val adListener = AdBroadcaster("splash")
            // If the switch is not configured, onAdClose fires at once, which routes to
            // startGoHome with no delay.
            if (!AdLoad.isConfigured("appOpenAD_switch")) {
                adListener.onAdClose()
                return@launch
            }
            // Waits up to 6000 ms for the first load result. A timeout yields null and is handled
            // like a failed load.
            val result = withTimeoutOrNull(6000) {
                AdLoad.loadAd(
                    applicationContext, "appOpenAD_switch"
                ).first()
            }
            val activity = wr.get()
            if (result != null && activity != null) {
                if (result is AdResult.SuccessAdResult) {
                    // 是否vip
                    val isVip = App.getApp().isVip
                    // VIP users are sent straight to onAdClose instead of seeing the ad.
                    if (!isVip) {
                        // 展示
                        AdLoad.showSplashAd(
                            activity,
                            null,
                            result,
                            adListener
                        )
                    } else {
                        adListener.onAdClose()
                    }
                } else {
                    adListener.onAdClose()
                }
            } else {
                adListener.onAdClose()
            }
        }
    }

}
