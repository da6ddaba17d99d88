package app.init

import android.content.Context
import app.analytics.FirebaseEventTracker
import com.sysalor.common.analytics.AnalysisManager

/** Analytics: events built with the shared Builder go to Firebase. */
class AnalysisInit : SdkInit {
    override fun init(context: Context) {
        AnalysisManager.setAnalyticsEntity(FirebaseEventTracker())
    }
}
