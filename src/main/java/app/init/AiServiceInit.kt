package app.init

import android.content.Context
import com.sysalor.common.util.AppUtil
import app.analytics.AnalyticsReporter
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.service.LocalAiService
import com.sysalor.common.BaseContext

/**
 * The AI service module: its server, logging in a debuggable build (as Timber's), the app's analytics, the
 * VIP state, read from BaseContext at each request, and its local cut-out models.
 */
class AiServiceInit : SdkInit {
    override fun init(context: Context) {
        AIServiceLib.init(
            context,
            "https://cdn.aiservice.example/",
            AppUtil.isDebuggable(context),
            AnalyticsReporter()
        ) { BaseContext.instance.isVip() }
        // The local cut-out models (0: person, 1: sky; the sky model's own path) that the module's local paths run on.
        LocalAiService.initialize(0, null)
        LocalAiService.initialize(1, null)
    }
}
