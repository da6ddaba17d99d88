/*
 * Defines the watermark feature's contract: build the export popup that offers removing or keeping
 * the watermark, and load the watermark config from a coroutine.
 */
package com.sysalor.component.service.watermark

import android.content.Context
import android.widget.PopupWindow

interface WatermarkService {
    /**
     * 获取保存时，取消水印、继续保存的弹窗
     */
    fun getExportPopupWindow(
        context: Context,
        noWatermarkClick: () -> Unit,
        useWatermarkClick: () -> Unit
    ): PopupWindow

    /**
     * 获取水印配置。
     */
    suspend fun getWatermarkConfig(): WatermarkConfig
}
