/*
 * Starts ad loads in a main-thread coroutine scope and passes each AdResult from AdLoad.loadAd to
 * the caller's callback. As a lifecycle observer it cancels that scope on ON_DESTROY, so pending
 * loads stop and no callback runs after the owner is destroyed.
 */
package com.sysalor.ad

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.sysalor.ad.adbase.AdResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import util.logging.logMessage

class AdLoadKt : LifecycleObserver {
    var scope: CoroutineScope = MainScope()

    fun load(
        adPlacementId: String,
        callback: (AdResult) -> Unit,
    ) {
        scope.launch {
            AdLoad
                .loadAd(
                    adPlacementId = adPlacementId
                )
                .collect {
                    // Drops results that arrive once the scope has been cancelled.
                    if (isActive) {
                        callback(it)
                    }
                }
        }
    }

    fun load(
        vararg adPlacementIds: String,
        callback: (AdResult) -> Unit,
    ) {
        scope.launch {
            AdLoad
                .loadAd(
                    adPlacementId = *adPlacementIds
                )
                .collect {
                    if (isActive) {
                        callback(it)
                    }
                }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        logMessage("广告", "AdLoadKt onDestroy")
        // A cancelled scope starts no new coroutines, so later load calls do nothing unless a new
        // scope is assigned.
        scope.cancel()
    }
}
