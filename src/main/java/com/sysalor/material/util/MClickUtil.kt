package com.sysalor.material.util

import android.os.SystemClock

/**
 * Drops repeated clicks on the same view id that come faster than the interval.
 */
object MClickUtil {
    private var lastClickId = 0
    private var lastClickTime = 0L

    /**
     * True when the last click let through was on [id] less than [interval] ms ago; otherwise
     * the click is recorded and false is returned.
     */
    @JvmStatic
    @Synchronized
    fun isFastDoubleClick(id: Int, interval: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (id == lastClickId && now - lastClickTime < interval) {
            return true
        }
        lastClickId = id
        lastClickTime = now
        return false
    }
}
