package app.init

import android.content.Context
import com.prirara.retouch.repositorys.firebase.RemoteConfig

/** Firebase Remote Config: sets the app's defaults and fetches once at start. */
class RemoteConfigInit : SdkInit {
    override fun init(context: Context) {
        RemoteConfig.getInstance().fetchConfig()
    }
}
