package com.sysalor.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * An Application that is its own ActivityLifecycleCallbacks (the subclass registers it). When the app
 * comes back to the foreground, that is when its first activity starts again after all had stopped
 * and while some still exist, [appResumeContent] is called with that activity.
 */
open class BaseApplication : Application(), Application.ActivityLifecycleCallbacks {

    private var startedActivities = 0
    private var createdActivities = 0
    private var wasInBackground = false

    open fun appResumeContent(activity: Activity) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        createdActivities++
    }

    override fun onActivityStarted(activity: Activity) {
        startedActivities++
        if (startedActivities == 1 && wasInBackground) {
            wasInBackground = false
            appResumeContent(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        startedActivities--
        if (startedActivities == 0 && !activity.isChangingConfigurations) {
            wasInBackground = true
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        // With every activity gone, the next start is a new launch, not a return.
        if (--createdActivities == 0) wasInBackground = false
    }
}
