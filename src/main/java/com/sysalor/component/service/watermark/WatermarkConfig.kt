/*
 * Holds the watermark settings. Every field has a default, so a no-argument instance serves as a
 * complete fallback config.
 */
package com.sysalor.component.service.watermark

import android.graphics.Bitmap

import java.io.Serializable

data class WatermarkConfig(
    var showStaySubVipDialog: Boolean = true,
    var watermarkIcon: Bitmap? = null,
    var deleteWatermarkIcon: Int = 0,
    var showEditorWatermark: Boolean = false,
) : Serializable
