package com.sysalor.common.util

import android.graphics.Rect

/** Rectangle helpers. */
object RectUtil {

    /**
     * [rect] grown (or shrunk) by [scale] around its centre and clipped to 0..[maxWidth] ×
     * 0..[maxHeight]; e.g. a 10×10 rect scaled by 3 becomes 30×30 with the same centre. A new
     * rect is returned, null for a null rect.
     */
    @JvmStatic
    fun scale(rect: Rect?, scale: Float, maxWidth: Int, maxHeight: Int): Rect? {
        rect ?: return null
        val halfWidth = rect.width() * scale / 2f
        val halfHeight = rect.height() * scale / 2f
        val centerX = rect.exactCenterX()
        val centerY = rect.exactCenterY()
        return Rect(
            (centerX - halfWidth).toInt().coerceIn(0, maxWidth),
            (centerY - halfHeight).toInt().coerceIn(0, maxHeight),
            (centerX + halfWidth).toInt().coerceIn(0, maxWidth),
            (centerY + halfHeight).toInt().coerceIn(0, maxHeight)
        )
    }
}
