/*
 * Holds the splash-screen startup logic. On create, it checks that SplashRepository has an
 * instance and enqueues a one-time WorkManager job that copies template text assets. The screen
 * calls the suspend functions to refresh VIP status and ad config, check purchases against
 * account-hold state, and request the user ID. adConfigState publishes whether an app-open ad
 * config exists. For VIP users it stays null.
 */
package com.prirara.retouch.viewmodels.splash

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import com.sysalor.ad.AdLoad
import com.sysalor.editor.work.TemplateTextAssetsCopyWork
import com.sysalor.googlepay.api.ProductType
import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean
import com.prirara.retouch.App
import com.prirara.retouch.api.RetouchApi
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.repositorys.splash.SplashRepository
import com.prirara.retouch.service.vip.wrap.GooglePayAccountHoldWrap
import com.prirara.retouch.viewmodels.LifecycleAndroidViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

class SplashViewModel(application: Application) : LifecycleAndroidViewModel(application) {

    /**
     * A null value means unknown. Only initDatas writes it, and only for non-VIP users, so for VIP
     * users it stays null.
     */
    var adConfigState = MutableStateFlow<Boolean?>(null)

    /**
     * Throws NullPointerException when SplashRepository has no instance. Otherwise it always
     * returns a new empty list.
     */
    fun getSplashPairs(): MutableList<Pair<Int, Int>> {
        SplashRepository.instance
            ?: throw NullPointerException()
        return ArrayList()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Fails with NullPointerException before anything is enqueued if the repository instance
        // is missing.
        SplashRepository.instance
            ?: throw NullPointerException()
        // copy模板json资源
        val copyRequest =
            OneTimeWorkRequest.Builder(TemplateTextAssetsCopyWork::class.java).build()
        WorkManager
            .getInstance(App.instance)
            .enqueue(mutableListOf<WorkRequest>(copyRequest))
    }

    suspend fun initDatas() {
        GooglePayManager.getInstance().queryIsVip()

        // ad
        RetouchApi.updateAdConfig()
        // ad config
        if (!App.instance.isVip) {
            // For non-VIP users this is true when AdLoad reports a config for the
            // "appOpenAD_switch" key, and false otherwise.
            adConfigState.value = AdLoad.hasAdConfig("appOpenAD_switch")
        }
    }

    /**
     * There are three outcomes. A non-empty subscription list is converted into beans and
     * verified. An empty list or a null result both fall back to the local database account-hold
     * check.
     */
    suspend fun queryMyPurchases() {
        GooglePayManager
            .getInstance()
            .queryMySubPurchases()
            ?.let {
                if (it.isNotEmpty()) {
                    Timber
                        .tag("验证VIP")
                        .d("谷歌已购买的商品不为空，开始验证vip信息")
                    GooglePayAccountHoldWrap
                        .verifyPurchaseAccountHoldStatus(
                            it.map {
                                GooglePayVipInfoBean().also { bean ->
                                    bean.orderId = it.orderId
                                    bean.productId = it.productId
                                    // The Billing purchase type "subs" maps to SUB_APP, and any
                                    // other value maps to IN_APP.
                                    bean.productType = if (it.productType == "subs") {
                                        ProductType.SUB_APP.productType
                                    } else {
                                        ProductType.IN_APP.productType
                                    }
                                    bean.purchaseTime = it.purchaseTime
                                    bean.purchaseToken = it.purchaseToken

                                }
                            }
                        )
                } else {
                    GooglePayAccountHoldWrap
                        .verifyLocalDatabasePurchaseAccountHold()
                }
            }
            ?: GooglePayAccountHoldWrap
                .verifyLocalDatabasePurchaseAccountHold()
    }

    suspend fun updateRemoteConfig() {
        // Only delegates to RetouchApi.getUserId. No other remote config work happens here.
        RetouchApi.getUserId()
    }

}
