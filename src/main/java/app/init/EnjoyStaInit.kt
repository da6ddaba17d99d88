package app.init

import android.content.Context
import com.sysalor.common.util.AppUtil
import com.obsavel.enjoystatisticssdk.tool.ToolLog

/** The statistics SDK's logging: on in a debuggable build, as Timber's is. */
class EnjoyStaInit : SdkInit {
    override fun init(context: Context) {
        ToolLog.setDebug(AppUtil.isDebuggable(context))
    }
}
