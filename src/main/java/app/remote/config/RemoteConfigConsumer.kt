/*
 * Receives the list of remote beans, records an analytics event, and then hands the list to
 * AppRemoteConfig.insert for storage.
 */
package app.remote.config

import app.data.RemoteBean
import com.sysalor.common.analytics.analysis
import com.prirara.retouch.App
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import io.reactivex.functions.Consumer

class RemoteConfigConsumer<T : List<RemoteBean>>(private val remoteConfig: AppRemoteConfig) :
        Consumer<T> {
    override fun accept(it: T) {
        analysis(App.instance, "后台_请求成功")
        remoteConfig.insert(it)
    }
}
