/*
 * Starts install attribution during app start: the SDK is initialised with the context first and
 * only then started.
 */
package app.init

import android.content.Context
import com.appsflyer.AppsFlyerLib

/** Install attribution. */
class AppsFlyerInit : SdkInit {
    override fun init(context: Context) {
        AppsFlyerLib.getInstance().init("", null, context)
        AppsFlyerLib.getInstance().start(context)
    }
}
