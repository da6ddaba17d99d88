/*
 * Runs startup and refresh work tied to the host lifecycle. On create, it checks the stored user
 * ID in the background and either creates one or activates the existing user. On resume, it
 * fetches remote config and requests the user ID once that fetch succeeds. It also refreshes ad
 * config, the AI service UUID and VIP status on the IO dispatcher. Ad placements are preloaded on
 * the main dispatcher.
 */
package com.prirara.retouch.viewmodels.home

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.viewModelScope
import com.sysalor.ad.AdManager
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.common.util.SPUtil
import com.prirara.retouch.api.RetouchApi
import com.prirara.retouch.pay.google.GooglePayManager
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import com.prirara.retouch.viewmodels.LifecycleAndroidViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomeViewModel(application: Application) : LifecycleAndroidViewModel(application) {

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        // Both the shared-preference read and the API call run on the IO dispatcher, off the main
        // thread.
        viewModelScope.launch(Dispatchers.IO) {
            RetouchApi.run {
                val userId = SPUtil.getSP("SP_USER_ID", "").orEmpty()
                // orEmpty turns a missing value into an empty string, so a null or empty stored ID
                // both mean no user exists yet.
                if (userId.isEmpty()) {
                    createUserId()
                } else {
                    activeUser()
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        AppRemoteConfig
            .getInstance()
            .fetchRemoteConfig()
            .subscribe({
               // The user ID request starts only from the success callback, so a failed config
               // fetch reaches the empty error handler and skips it.
               viewModelScope.launch(Dispatchers.IO) {
                   RetouchApi.getUserId()
               }
            }, { })
            .also { disposables?.add(it) }

        viewModelScope.launch(Dispatchers.IO) {
            RetouchApi.updateAdConfig()
            AIServiceLib.updateAiServiceUUID()
            GooglePayManager.getInstance().queryIsVip()
        }

        // Preloading is launched on the main dispatcher, unlike the background refreshes above.
        viewModelScope.launch(Dispatchers.Main) {
            AdManager.getInstance().preloadAd(
                "exitapp_ad_native",
                "Mainfunction_ad",
                "appOpenAD_switch",
                "back_home"
            )
        }
    }
}
