package com.sysalor.component.service.crashlytics

/**
 * Crash reporting, loaded through ServiceLoader (CrashlyticsServiceWrap).
 */
interface CrashlyticsService {
    /**
     * Reports [throwable] as a non-fatal error.
     */
    fun uploadException(throwable: Throwable)
}
