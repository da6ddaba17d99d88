/*
 * Application entry point that publishes itself as a process-wide singleton. It then runs a fixed
 * chain of SDK initializers, prepares the project storage folder and network settings, installs
 * the crash handler and records the version code on first launch. The companion accessors all
 * return the same instance, so they may only be read after onCreate assigns it. VIP state lives in
 * isVip and is pushed to the shared base context and material manager through activateVip. For
 * non-VIP users, resuming the app reopens the splash screen in a display-only mode.
 */
package com.prirara.retouch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import app.common.net.ApiConfig
import app.config.PathConfig
import app.init.AiServiceInit
import app.init.AnalysisInit
import app.init.AppsFlyerInit
import app.init.EditorInit
import app.init.EnjoyStaInit
import app.init.FirebaseInit
import app.init.GlInit
import app.init.RemoteConfigInit
import app.init.SdkInit
import app.init.TimberInit
import app.initializer.SdkInitializer
import com.sysalor.common.BaseApplication
import com.sysalor.common.BaseContext
import com.sysalor.common.exception.manager.ExceptionManager
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.SPUtil
import com.sysalor.component.service.language.wrap.LanguageServiceWrap
import com.sysalor.material.MaterialManager
import com.prirara.retouch.init.AdSdkInit
import com.prirara.retouch.init.BaseContextInit
import com.prirara.retouch.ui.activity.SplashActivity
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal
import java.io.File
import kotlin.properties.Delegates
import timber.log.Timber

class App : BaseApplication() {

    companion object {
        /**
         * Delegates.notNull makes any read before onCreate assigns it throw IllegalStateException
         * instead of returning null.
         */
        var instance: App by Delegates.notNull()

        fun instance(): App = instance

        fun getApp(): App = instance

        @JvmName("instanceOf")
        fun getInstance(): App = instance

        fun getContext(): Context = instance

        fun appContext(): Context = instance
    }

    var isVip = false

    override fun onCreate() {
        super.onCreate()
        // Assigned right after super.onCreate and before the language wrap and initializers,
        // because any companion accessor called during startup would otherwise throw.
        instance = this
        LanguageServiceWrap.changeAppContext(instance)
        registerActivityLifecycleCallbacks(this)
        EnjoyStaInternal.getInstance().init(this, 2)
        EnjoyStaInternal.getInstance().setRequestChannel("googleplay")

        val application = instance

        // Initializers run strictly in array order, each given the application, and each init call
        // returns before the next starts.
        arrayOf<SdkInit>(
            TimberInit(),
            EnjoyStaInit(),
            AnalysisInit(),
            BaseContextInit(),
            EditorInit(),
            SdkInitializer(),
            RemoteConfigInit(),
            AiServiceInit(),
            GlInit(),
            AppsFlyerInit(),
            FirebaseInit(),
            AdSdkInit()
        ).forEach { it.init(application) }

        // Resolves to the app's private files directory plus a Project folder, which is created
        // with any missing parent directories.
        PathConfig.defaultPath = filesDir.absolutePath + File.separator + "Project"
        File(PathConfig.defaultPath).apply {
            if (!exists()) {
                mkdirs()
            }
        }
        ApiConfig.baseUrl = "https://api.service.example/"
        ApiConfig.isDebug = false
        ExceptionManager.INSTANCE.initCrashHandler()

        val versionCodeKey = "version_code"
        // The -1 default comes back only when the key was never written, which marks a first
        // launch. The current version code is then saved, so later launches log it as the
        // first-installed version.
        val firstVersionCode = SPUtil.getSP(
            versionCodeKey,
            -1L
        )
        if (firstVersionCode == -1L) {
            SPUtil.setSP(versionCodeKey, AppUtil.getAppVersionCode(this))
            Timber.tag("user_sort").d("首次安装")
        } else {
            Timber.tag("user_sort").d("首次安装的时候的版本: $firstVersionCode")
            Timber.tag("user_sort").d("非首次安装...根据需求关闭某些功能")
        }
    }

    /**
     * Keeps the VIP flag in sync across this object, BaseContext and MaterialManager.
     * AdStrategyImpl reads App.instance.isVip to turn its ad checks off.
     */
    fun activateVip(isVip: Boolean) {
        this.isVip = isVip
        BaseContext.instance.isVip(this.isVip)
        MaterialManager.instance.isVip(this.isVip)
    }

    var ready: Boolean = true

    override fun appResumeContent(activity: Activity) {
        super.appResumeContent(activity)

        // Only non-VIP users are sent back to the splash activity on resume, with the only_show
        // extra set to true.
        if (!isVip) {
            activity.startActivity(Intent(activity, SplashActivity::class.java).apply {
                putExtra("only_show", true)
            })
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Re-wraps the application context after a configuration change so the language setting is
        // applied again.
        LanguageServiceWrap.changeAppContext(this)
    }

    override fun onActivityStarted(activity: Activity) {
        super.onActivityStarted(activity)
        // Keeps ExceptionManager pointed at the most recently started activity.
        ExceptionManager.INSTANCE.setCurrentActivity(activity)
    }
}
