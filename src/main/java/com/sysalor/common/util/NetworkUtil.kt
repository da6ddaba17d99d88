package com.sysalor.common.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/** Network state. */
object NetworkUtil {

    /**
     * Whether the active network offers internet access. A missing context or connectivity service
     * counts as no network.
     */
    @Suppress("DEPRECATION")
    fun isNetWorkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return false
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            manager.activeNetworkInfo?.isConnected == true
        }
    }
}
