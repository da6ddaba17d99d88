/*
 * Sends a favorite request for one material ("type" fixed to "1"), merged over the app's extra
 * headers; failures are swallowed except coroutine cancellation.
 */
package com.sysalor.material.api

import app.config.AppConfig
import kotlin.coroutines.cancellation.CancellationException
import material.network.MaterialRetrofitClient

object MaterialApi {
    suspend fun favorMaterial(mid: String) {
        try {
            val map = HashMap<String, String>()
            map.putAll(AppConfig.extraHeaders)
            map["type"] = "1"
            map["mid"] = mid
            MaterialRetrofitClient.apiService.addFavor(map)
        } catch (e: Throwable) {
            // Rethrowing cancellation lets the calling coroutine still stop; any other error is
            // only printed.
            if (e is CancellationException) throw e
            e.printStackTrace()
        }
    }
}
