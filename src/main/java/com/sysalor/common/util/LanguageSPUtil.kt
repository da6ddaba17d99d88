/*
 * Keeps string settings in one private SharedPreferences file, and exposes read and write helpers
 * for a language code stored under the key "LANGUAGE".
 */
package com.sysalor.common.util

import android.content.Context
import android.text.TextUtils

object LanguageSPUtil {
    @JvmStatic
    fun getSP(context: Context, key: String?, defaultValue: String): String {
        // An empty or null key returns the default without reading; any exception is swallowed,
        // and the default is returned.
        var result: String? = defaultValue
        try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue
            } else {
                val sharedPreferences = context.getSharedPreferences("QuickArt", Context.MODE_PRIVATE)
                result = sharedPreferences.getString(key, defaultValue)
            }
        } catch (e: Exception) {
        }
        return result.toString()
    }

    @JvmStatic
    fun setSP(context: Context, key: String?, value: String?) {
        // An empty or null key makes this a no-op; a null value removes the entry, as putString
        // with null does in SharedPreferences.
        try {
            if (TextUtils.isEmpty(key)) {
                return
            }
            val sharedPreference =
                context.getSharedPreferences("QuickArt", Context.MODE_PRIVATE)
            val editor = sharedPreference.edit()
            editor.putString(key, value)
            // apply updates the in-memory map at once and writes to disk asynchronously, so a
            // getSP right afterwards already sees the new value.
            editor.apply()
        } catch (e: Exception) {
        }
    }

    fun getLanguageCode(applicationContext: Context, defaultValue: String): String {
        return getSP(applicationContext, "LANGUAGE", defaultValue)
    }

    fun setLanguageCode(applicationContext: Context, languageCode: String) {
        setSP(applicationContext, "LANGUAGE", languageCode)
    }
}
