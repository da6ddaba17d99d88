/*
 * Sets up MaterialManager with the application, then fills AppConfig's network, environment and
 * placeholder settings and attaches analytics and language handlers.
 */
package app.initializer

import android.app.Application
import android.content.Context
import app.analytics.AnalyticsReporter
import app.config.AppConfig
import app.config.MaterialPlaceholder
import app.init.SdkInit
import com.sysalor.common.R
import com.sysalor.material.MaterialManager
import com.prirara.retouch.api.RetouchApi

class SdkInitializer : SdkInit {
    override fun init2(context: Context) {
        timber.log.Timber.tag("SDK Init").d("素材库 初始化")
        // The context must be an Application, or this cast throws ClassCastException.
        MaterialManager.instance.init(context as Application)
        AppConfig.useCustomUrl = false
        AppConfig.customBaseUrl = "https://api.service.example/"
        // Headers are read once here, so later changes to the common params are not picked up.
        AppConfig.extraHeaders = RetouchApi.getCommonParams()
        AppConfig.isOverseas = true
        AppConfig.isTestServer = false
        AppConfig.debugMode = true
        val placeholderSize = MaterialPlaceholder()
        // Corner and placeholder use the same drawable.
        placeholderSize.resIdCorner = R.drawable.common_quick_art_placeholder_x5
        placeholderSize.resIdPlaceholder = R.drawable.common_quick_art_placeholder_x5
        AppConfig.placeholderSize = placeholderSize
        MaterialManager.instance.setAnalyticsEntity(AnalyticsReporter())
        // Language handling is passed on to LanguageServiceWrap through LanguageWrapper.
        MaterialManager.instance.setLanguageChange(LanguageWrapper())
    }
}
