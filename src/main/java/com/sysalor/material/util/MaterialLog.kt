/*
 * Logs at error level only while AppConfig.useCustomUrl is true.
 */
package com.sysalor.material.util

import android.util.Log
import app.config.AppConfig

fun log(tag: String = "MaterialManager", msg: String?) {
    if (AppConfig.useCustomUrl) {
        Log.e(tag, msg ?: "")
    }
}
