package app.init

import android.content.Context
import android.content.pm.ApplicationInfo
import com.obsavel.enjoystatisticssdk.tool.ToolLog

/** The statistics SDK's logging: on in a debuggable build, as Timber's is. */
class EnjoyStaInit : SdkInit {
    override fun init(context: Context) {
        ToolLog.setDebug(context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
    }
}
