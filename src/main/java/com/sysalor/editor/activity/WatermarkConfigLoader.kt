/*
 * Suspending pass-through that returns whatever WatermarkWrap.getWatermarkConfig produces.
 */
package com.sysalor.editor.activity

import com.sysalor.component.service.watermark.wrap.WatermarkWrap

suspend fun loadWatermarkConfig() = WatermarkWrap.getWatermarkConfig()
