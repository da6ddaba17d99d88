/*
 * Declares two remote config refresh calls, each taking and returning nothing.
 */
package com.sysalor.component.service.remoteconfig

interface RemoteConfigService {
    fun updateEnergyRemoteConfig()

    fun updateFirebaseRemoteConfig()
}
