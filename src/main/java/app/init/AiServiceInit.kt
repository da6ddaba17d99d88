package app.init

import android.content.Context
import com.sysalor.common.util.AppUtil
import app.analytics.AnalyticsReporter
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.common.BaseContext

/**
 * The AI service module: its server, logging in a debuggable build (as Timber's), the app's analytics, and the
 * VIP state, read from BaseContext at each request.
 */
class AiServiceInit : SdkInit {
    override fun init(context: Context) {
        AIServiceLib.init(
            context,
            "https://cdn.aiservice.example/",
            AppUtil.isDebuggable(context),
            AnalyticsReporter()
        ) { BaseContext.instance.isVip() }
    }
}
