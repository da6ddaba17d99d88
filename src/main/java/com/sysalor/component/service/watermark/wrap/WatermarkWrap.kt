/*
 * Forwards watermark calls to an implementation that AutoServiceUtil loads once, on first use.
 * Callers use this object instead of looking the service up themselves.
 */
package com.sysalor.component.service.watermark.wrap

import android.content.Context
import android.widget.PopupWindow

import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.watermark.WatermarkConfig
import com.sysalor.component.service.watermark.WatermarkService

object WatermarkWrap {
    /**
     * The service is nullable, and the two methods below handle a missing one differently.
     */
    private val service: WatermarkService? by lazy {
        AutoServiceUtil.load(WatermarkService::class.java)
    }

    fun getExportPopupWindow(
        context: Context,
        noWatermarkClick: () -> Unit,
        useWatermarkClick: () -> Unit
    ): PopupWindow {
        // There is no fallback popup, so this throws if no implementation was loaded.
        return service!!.getExportPopupWindow(context, noWatermarkClick, useWatermarkClick)
    }

    suspend fun getWatermarkConfig(): WatermarkConfig {
        // Without a loaded service, this returns a default WatermarkConfig instead of failing.
        return service?.getWatermarkConfig() ?: WatermarkConfig()
    }
}
