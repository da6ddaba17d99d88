package com.sysalor.common.util

import android.content.Context
import android.os.Build
import android.os.LocaleList
import android.text.TextUtils
import java.util.Locale
import timber.log.Timber

object LanguageUtil {
    @Suppress("DEPRECATION")
    fun updateResources(context: Context, language: String) {
        Timber.d("updateResources: language:%s", language)
        // The update runs on the calling thread, so the locale has changed when this returns.
        run {
            val resources = context.resources
            val metrics = resources.displayMetrics
            val configuration = resources.configuration
            val locale = getLocaleByLanguage(language)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                configuration.locale = locale
                configuration.setLocales(LocaleList(locale))
                context.createConfigurationContext(configuration)
                resources.updateConfiguration(configuration, metrics)
            } else {
                configuration.setLocale(locale)
                configuration.locale = locale
                resources.updateConfiguration(configuration, metrics)
            }
        }
    }

    /**
     * Returns the same context it was given; its resources get the new locale before return
     * through updateResources.
     */
    fun attachBaseContext(context: Context, language: String): Context {
        updateResources(context, language)
        return context
    }

    fun changeAppLanguage(context: Context, newLanguage: String) {
        // An empty code leaves the current locale as it is.
        if (TextUtils.isEmpty(newLanguage)) {
            return
        }
        updateResources(context, newLanguage)
    }

    /**
     * "zh" and "zh-CN" map to simplified Chinese, "zh-TW" and "zh-HK" to traditional; anything
     * else, e.g. "pt-BR" or the device's "en_US", goes through Locale.forLanguageTag. No branch
     * yields null, so the !! below holds.
     */
    fun getLocaleByLanguage(language: String): Locale? {
        return if ("zh-CN" == language) {
            Locale.SIMPLIFIED_CHINESE
        } else if ("zh-TW" == language || "zh-HK" == language) {
            Locale.TRADITIONAL_CHINESE
        } else if ("zh" == language) {
            Locale.SIMPLIFIED_CHINESE
        } else {
            Locale.forLanguageTag(language.replace('_', '-'))
        }
    }


    fun getSetLanguageLocale(context: Context): Locale {
        val language = LanguageSPUtil.getLanguageCode(
            context,
            AppUtil.getLanguageCountryUnderline(context)
        )
        return getLocaleByLanguage(language)!!
    }

    fun updateApplicationLanguage(context: Context?) {
        val language = LanguageSPUtil.getLanguageCode(
            context!!,
            AppUtil.getLanguageCountryUnderline(context)
        )
        if (!TextUtils.isEmpty(language)) {
            changeAppLanguage(context, language)
        }
    }
}
