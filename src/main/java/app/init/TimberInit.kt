package app.init

import android.content.Context
import com.sysalor.common.util.AppUtil
import app.util.SilentLogTree
import timber.log.Timber

/** Logging: a debuggable build logs through Timber's debug tree, any other build logs nothing. */
class TimberInit : SdkInit {
    override fun init(context: Context) {
        val debuggable = AppUtil.isDebuggable(context)
        Timber.plant(if (debuggable) Timber.DebugTree() else SilentLogTree())
    }
}
