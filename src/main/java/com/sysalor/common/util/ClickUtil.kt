package com.sysalor.common.util

import android.os.SystemClock

/** Drops repeated clicks that come too fast. */
object ClickUtil {

    /** Shared by the callers that pass no id, so they throttle one another. */
    private const val NO_ID = -1

    private const val DEFAULT_INTERVAL = 500L

    /** The time of the last click let through, per id, on the elapsed-time clock. */
    private val lastClickTimes = HashMap<Int, Long>()

    /**
     * True when the last click let through for [id] was less than [interval] ms ago; such a click
     * should be ignored and does not restart the wait. Otherwise the click is recorded and false is
     * returned. For example, with 600 ms taps at 0, 300 and 700 ms give false, true, false.
     */
    @Synchronized
    fun isFastDoubleClick(id: Int = NO_ID, interval: Long = DEFAULT_INTERVAL): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTimes[id]
        if (last != null && now - last < interval) {
            return true
        }
        lastClickTimes[id] = now
        return false
    }
}
