/*
 * Forwards the two remote config refresh calls to a lazily loaded RemoteConfigService and does
 * nothing when it is absent.
 */
package com.sysalor.component.service.remoteconfig.wrap

import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.remoteconfig.RemoteConfigService

object RemoteConfigServiceWrap {


    /**
     * Evaluated once, on the first call that reads service.
     */
    val service: RemoteConfigService? by lazy { AutoServiceUtil.load(RemoteConfigService::class.java) }

    fun updateEnergyRemoteConfig() {
        service?.updateEnergyRemoteConfig()
    }

    fun updateFirebaseRemoteConfig() {
        service?.updateFirebaseRemoteConfig()
    }
}
