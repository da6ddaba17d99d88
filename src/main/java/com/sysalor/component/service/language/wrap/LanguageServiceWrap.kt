/*
 * Forwards language calls to a LanguageService obtained once through AutoServiceUtil, with a
 * fallback when none is present.
 */
package com.sysalor.component.service.language.wrap

import android.content.Context
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.language.LanguageService

object LanguageServiceWrap {

    val service: LanguageService? by lazy { AutoServiceUtil.load(LanguageService::class.java) }

    fun attachBaseContext(context: Context): Context {
        // With no service, the original context is returned unchanged.
        return service?.attachBaseContext(context) ?: context
    }

    fun changeAppContext(context: Context) {
        service?.changeAppContext(context)
    }

    val setLanguageCode get() = service?.setLanguageCode
}
