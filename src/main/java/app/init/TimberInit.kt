package app.init

import android.content.Context
import android.content.pm.ApplicationInfo
import app.util.SilentLogTree
import timber.log.Timber

/** Logging: a debuggable build logs through Timber's debug tree, any other build logs nothing. */
class TimberInit : SdkInit {
    override fun init(context: Context) {
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        Timber.plant(if (debuggable) Timber.DebugTree() else SilentLogTree())
    }
}
