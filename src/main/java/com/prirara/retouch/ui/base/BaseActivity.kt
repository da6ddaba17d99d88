/*
 * Gives every screen the same start-up and teardown, and a shared way to show interstitial ads. At
 * each create it keeps the Firebase topic subscriptions in step with the current language and app
 * version, using the last values kept in SharedPreferences. About a second later it uploads the
 * messaging token. showInterstitial registers adReceiver, and its close callback runs the caller's
 * jump, preloads the next ad and unregisters the receiver. onDestroy also unregisters the receiver
 * and disposes the shared CompositeDisposable. Coroutines started through this activity as a
 * CoroutineScope, or through launchInLifecycle, all run in lifecycleScope.
 */
package com.prirara.retouch.ui.base

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.common.exception.UncaughtExceptionHandler
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.SPUtil
import com.sysalor.component.service.crashlytics.wrap.CrashlyticsServiceWrap
import com.sysalor.component.service.language.wrap.LanguageServiceWrap
import com.sysalor.material.util.log
import com.google.firebase.messaging.FirebaseMessaging
import com.prirara.retouch.App
import com.prirara.retouch.repositorys.firebase.FirebaseMessageRepository
import app.ad.listener.AdBroadcaster
import app.ad.listener.SimpleAdListener
import com.sysalor.ad.AdLoad
import io.reactivex.disposables.CompositeDisposable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

open class BaseActivity : AppCompatActivity(), UncaughtExceptionHandler, CoroutineScope {

    /**
     * Reusing lifecycleScope's context means a plain launch on this activity is cancelled when its
     * lifecycle is destroyed.
     */
    override val coroutineContext: CoroutineContext
        get() = lifecycleScope.coroutineContext

    private companion object {
        /**
         * Used by ShowInterstitialListener once the ad closes. Clearing the field stops onDestroy
         * from unregistering the same receiver again, and any exception from unregisterReceiver is
         * swallowed.
         */
        fun unregisterAdReceiver(activity: BaseActivity) {
            try {
                if (activity.adReceiver != null) {
                    activity.unregisterReceiver(activity.adReceiver)
                    activity.adReceiver = null
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * onDestroy sets this to null, so later calls such as disposables?.add in the delayed token
     * upload are skipped rather than added to a disposed container.
     */
    protected var disposables: CompositeDisposable? = CompositeDisposable() //RxJava 订阅Disposable回收

    /**
     * Holds the receiver registered by showInterstitial; it is cleared when the ad closes or in
     * onDestroy.
     */
    var adReceiver: AdBroadcastReceiver? = null

    override fun attachBaseContext(newBase: Context?) {
        if (newBase != null) {
            // The incoming context is passed through LanguageServiceWrap before the activity
            // attaches to it.
            super.attachBaseContext(LanguageServiceWrap.attachBaseContext(newBase))
        } else {
            super.attachBaseContext(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log(msg = "test----name:${this.javaClass.simpleName}")
        //订阅语言、版本的主题
        FirebaseMessageRepository.getInstance().let { repository ->
            val topic = repository.getLanguage()
            val currVersionName = AppUtil.getAppVersionName(App.instance)
            // An empty stored language code marks the first run, and the version default "0" plays
            // the same role below.
            val lastLanguageCode =
                SPUtil.getSP("sp_last_topic_language_code", "") ?: ""
            // The parsed version is kept as a string because it is used directly as a topic name.
            val currVersionCode = repository.parseVersionCode(currVersionName ?: "").toString()
            val lastVersionCode = SPUtil.getSP("sp_last_topic_version_name", "0") ?: ""
            Timber.tag("firebase").d("语言：${topic}")
            Timber.tag("firebase").d("版本号：$currVersionCode")
            //有上一个语言Topic
            if (lastLanguageCode.isEmpty()) {
                //第一次安装
                SPUtil.setSP("sp_last_topic_language_code", topic)
            } else {
                // Only the old topic is unsubscribed here; the new one is subscribed below.
                if (lastLanguageCode != topic) {
                    //不同语言
                    Timber.tag("firebase").d("语言更改，解除${lastLanguageCode} 语言的订阅")
                    //取消上一个语言的订阅
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(lastLanguageCode)
                }
            }

            //有上一个版本的Topic
            if (lastVersionCode == "0") {
                //第一次安装
                SPUtil.setSP("sp_last_topic_version_name", currVersionCode)
            } else {
                if (lastVersionCode != currVersionCode) {
                    //不同版本
                    Timber.tag("firebase").d("版本更新，解除${lastVersionCode} 版本的订阅")
                    //取消上一个版本的订阅
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(lastVersionCode)
                }
            }
            // These subscriptions run on every create, whatever the checks above found, so the
            // current topics are subscribed again each time any activity opens.
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
            FirebaseMessaging.getInstance().subscribeToTopic(currVersionCode.toString())
            Timber.tag("firebase").d("增加订阅主题:$topic, $currVersionCode")
        }
        // The app context is changed only after the topic handling above.
        LanguageServiceWrap.changeAppContext(this)
        //一秒后上传token
        try {
            // Because the launch is tied to the lifecycle, destroying the activity within the
            // one-second delay cancels the upload. This catch only sees errors from starting the
            // coroutine, not errors thrown inside it.
            launchInLifecycle {
                delay(1000)
                // The token is read from preferences after the delay, and the returned Disposable
                // joins disposables so that onDestroy disposes it.
                disposables?.add(FirebaseMessageRepository.getInstance().uploadToken(SPUtil.getSP("sp_firebase_message_token", "")))
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The receiver is released first, then subscriptions are disposed and nulled, and
     * super.onDestroy runs last.
     */
    override fun onDestroy() {
        try {
            if (adReceiver != null) {
                unregisterReceiver(adReceiver)
                adReceiver = null
            }
        } catch (e: Exception) {
        }

        disposables?.dispose()
        disposables = null
        super.onDestroy()
    }

    /**
     * ExceptionManager runs this for a crash caught while this is the current activity. It reports
     * the throwable, then finishes this activity.
     */
    override fun uncaughtException(t: Thread, e: Throwable) {
        CrashlyticsServiceWrap.uploadException(e)
        this.finish()
    }

    /**
     * Acts as the function given to configureListener. On ad close it runs jumpFun, preloads the
     * same placement in the activity's lifecycleScope, then unregisters the receiver.
     */
    private class ShowInterstitialListener(
        private val activity: BaseActivity,
        private val adTag: String,
        private val jumpFun: () -> Unit,
        private val adPlacementId: String
    ) : (SimpleAdListener) -> Unit {
        override fun invoke(listener: SimpleAdListener) {
            listener.onAdClose {
                jumpFun()
                activity.lifecycleScope.launch {
                    AdManager.getInstance().preloadAd(adPlacementId)
                }
                unregisterAdReceiver(activity)
            }
        }
    }

    /**
     * Shows the placement's interstitial when one is ready and runs [jumpFun] when it closes;
     * with no ad ready, [jumpFun] runs at once.
     */
    fun showInterstitial(adPlacementId: String, adTag: String, jumpFun: () -> Unit) {
        // An ad is taken only after isAdReady reports one. If no ad is ready, or takeAd returns
        // null, the jump happens at once and no receiver is registered.
        val adResult = if (AdManager.getInstance().isAdReady(adPlacementId)) AdManager.getInstance().takeAd(adPlacementId) else null
        if (adResult == null) {
            jumpFun()
            return
        }
        // The receiver and the AdBroadcaster below share adTag, which is how the close event from
        // the shown ad reaches ShowInterstitialListener.
        adReceiver = AdBroadcastReceiver.register(this, adTag)
        adReceiver?.configureListener(ShowInterstitialListener(this, adTag, jumpFun, adPlacementId))
        AdLoad.showInterstitialAd(successRequestAdResult = adResult, adListener = AdBroadcaster(adTag))
    }

    /**
     * Returns the Job so callers can cancel earlier than the lifecycle does.
     */
    fun launchInLifecycle(
        context: CoroutineContext = EmptyCoroutineContext,
        start: CoroutineStart = CoroutineStart.DEFAULT,
        block: suspend CoroutineScope.() -> Unit
    ): Job {
        return lifecycleScope.launch(context, start, block)
    }
}
