/*
 * Registers a LanguageService through AutoService. It reads the saved language code, which
 * defaults to the device's language-country value, and applies it either to a context being
 * attached or to the running app.
 */
package com.prirara.retouch.service.language

import android.content.Context
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.LanguageSPUtil
import com.sysalor.common.util.LanguageUtil
import com.sysalor.component.service.language.LanguageService
import com.google.auto.service.AutoService
import com.prirara.retouch.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@AutoService(LanguageService::class)
class LanguageServiceImpl : LanguageService {
    override fun attachBaseContext(context: Context): Context =
        LanguageUtil.updateApplicationLanguage(App.instance).run {
            val languageCode = LanguageSPUtil.getLanguageCode(
                context,
                AppUtil.getLanguageCountryUnderline(context)
            )
            // Falls back to the unwrapped context when no localized context is returned, so
            // attaching never yields null.
            val languageContext = LanguageUtil.attachBaseContext(context, languageCode) ?: context
            languageContext
        }

    override fun changeAppContext(context: Context) {
        // Runs on the IO dispatcher in GlobalScope, so this call returns before the app language
        // has actually been changed.
        GlobalScope.launch(Dispatchers.IO) {
            val languageCode = LanguageSPUtil.getLanguageCode(
                context,
                AppUtil.getLanguageCountryUnderline(context)
            )
            LanguageUtil.changeAppLanguage(context, languageCode)
        }
    }

    override fun getSetLanguageCode(): String = AppUtil.getSetLanguageCode(App.instance)
}
