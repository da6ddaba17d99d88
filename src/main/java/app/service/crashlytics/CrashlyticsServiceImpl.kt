/*
 * Passes exceptions reported through CrashlyticsService to Firebase Crashlytics, which records
 * them as non-fatal events.
 */
package app.service.crashlytics

import com.sysalor.component.service.crashlytics.CrashlyticsService
import com.google.auto.service.AutoService
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Title: CrashlyticsServiceImpl
 **/

@AutoService(CrashlyticsService::class)
class CrashlyticsServiceImpl : CrashlyticsService {
    override fun uploadException(throwable: Throwable) {
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
