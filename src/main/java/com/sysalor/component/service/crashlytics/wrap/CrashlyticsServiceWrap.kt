/*
 * Forwards exceptions to a CrashlyticsService loaded lazily through AutoServiceUtil; if loading
 * gives null, uploads are silently skipped.
 */
package com.sysalor.component.service.crashlytics.wrap

import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.crashlytics.CrashlyticsService

object CrashlyticsServiceWrap {
    private val service by lazy {
        AutoServiceUtil.load(CrashlyticsService::class.java)
    }

    fun uploadException(throwable: Throwable) {
        service?.uploadException(throwable)
    }
}
