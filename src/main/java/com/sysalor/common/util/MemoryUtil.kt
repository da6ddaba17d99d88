/*
 * Reads the device memory figures from ActivityManager and derives total RAM in MiB and a
 * low-memory test from them, querying the system afresh on every call.
 */
package com.sysalor.common.util

import android.app.ActivityManager
import android.content.Context

class MemoryUtil {
    companion object {
        @JvmStatic
        fun getMemoryInfo(context: Context): LongArray {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val info = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(info)
            // The order is total, available and threshold, all in bytes, and isLowMemory reads
            // them by these indexes.
            return longArrayOf(info.totalMem, info.availMem, info.threshold)
        }

        @JvmStatic
        fun getRamMemory(context: Context): Float {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val info = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(info)
            // Bytes become MiB here, e.g. 4294967296 gives 4096.0.
            return info.totalMem / 1024.0f / 1024.0f
        }

        @JvmStatic
        fun isLowMemory(context: Context): Boolean {
            val memoryInfo = getMemoryInfo(context)
            // Low means available is below threshold plus 10% of total, e.g. with total 4096 MB
            // and threshold 200 MB, anything under 609.6 MB.
            return memoryInfo[1] < memoryInfo[2].toFloat() + 0.1f * memoryInfo[0].toFloat()
        }
    }
}
