/*
 * Triggers remote configuration refreshes from two sources: the app's own config through
 * AppRemoteConfig and Firebase through RemoteConfig.
 */
package app.service.remoteconfig

import com.sysalor.component.service.remoteconfig.RemoteConfigService
import com.google.auto.service.AutoService
import com.prirara.retouch.repositorys.firebase.RemoteConfig
import com.prirara.retouch.repositorys.remote.AppRemoteConfig

@AutoService(RemoteConfigService::class)
class RemoteConfigServiceImpl : RemoteConfigService {
    override fun updateEnergyRemoteConfig() {
        AppRemoteConfig.getInstance().fetchRemoteConfig()
            .subscribe({}, {
            })
    }

    override fun updateFirebaseRemoteConfig() {
        RemoteConfig.getInstance().fetchConfig()
    }
}
