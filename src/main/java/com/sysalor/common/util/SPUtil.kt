/*
 * Reads and writes int, long, string and boolean values in the private SharedPreferences file
 * "Retouch", reached through BaseContext.instance.context except in one boolean getter that takes
 * its own context. The overload is chosen by the type of the default or value argument. Getters
 * fall back to the default on an empty key or any exception, and setters skip empty keys and
 * swallow failures, so a caller cannot tell whether a write happened.
 */
package com.sysalor.common.util

import android.content.Context
import android.text.TextUtils
import com.sysalor.common.BaseContext

object SPUtil {

    @kotlin.jvm.JvmStatic
    fun getSP(key: String?, defaultValue: Int): Int {
        return try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue
            }

            val sp = BaseContext.instance.context.getSharedPreferences("Retouch", Context.MODE_PRIVATE)
            sp.getInt(key, defaultValue)
        } catch (e: Exception) {
            defaultValue
        }

    }

    /**
     * There is no try here, so a failure to reach BaseContext or the preferences reaches the
     * caller.
     */
    @kotlin.jvm.JvmStatic
    fun removeSP(key: String?) {
        if (TextUtils.isEmpty(key)) {
            return
        }
        val editor = BaseContext.instance.context.getSharedPreferences("Retouch", Context.MODE_PRIVATE)
            .edit()
        editor.remove(key).apply()
    }

    @kotlin.jvm.JvmStatic
    fun setSP(key: String?, value: Int) {
        try {
            if (TextUtils.isEmpty(key)) {
                return
            }
            val sp = BaseContext.instance.context.getSharedPreferences("Retouch", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putInt(key, value)
            // apply() returns without waiting for the disk write, so a read right after sees the
            // new value while the file is written in the background.
            editor.apply()
        } catch (e: Exception) {

        }

    }

    @kotlin.jvm.JvmStatic
    fun getSP(key: String?, defaultValue: Long): Long {
        return try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue
            }
            val sp = BaseContext.instance.context.getSharedPreferences("Retouch", Context.MODE_PRIVATE)
            sp.getLong(key, defaultValue)
        } catch (e: Exception) {
            defaultValue
        }

    }

    @kotlin.jvm.JvmStatic
    fun setSP(key: String?, value: Long) {
        try {
            if (TextUtils.isEmpty(key)) {
                return
            }
            val sp = BaseContext.instance.context.getSharedPreferences("Retouch", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putLong(key, value)
            editor.apply()
        } catch (e: Exception) {

        }

    }

    @kotlin.jvm.JvmStatic
    fun getSP(key: String?, defaultValue: String?): String? {
        return try {
            if (TextUtils.isEmpty(key)) {
                return defaultValue
            }
            val sp = BaseContext.instance.context.getSharedPreferences("Retouch", Context.MODE_PRIVATE)
            // A missing key with a null default gives null.
            sp.getString(key, defaultValue)
        } catch (e: Exception) {
            defaultValue
        }

    }

    @kotlin.jvm.JvmStatic
    fun setSP(key: String?, value: String?) {
        try {
            if (TextUtils.isEmpty(key)) {
                return
            }
            val sp = BaseContext.instance.context.getSharedPreferences("Retouch", Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString(key, value)
            editor.apply()
        } catch (e: Exception) {

        }

    }

    @kotlin.jvm.JvmStatic
    fun getSP(key: String?, defaultValue: Boolean): Boolean {
        return try {
            val sp = BaseContext.instance.context.getSharedPreferences("Retouch", Context.MODE_PRIVATE)
            sp.getBoolean(key, defaultValue)
        } catch (e: Exception) {
            defaultValue
        }

    }

    @kotlin.jvm.JvmStatic
    fun getSP(context: Context?, key: String?, defaultValue: Boolean): Boolean {
        return try {
            // A null context returns defaultValue through the elvis before any lookup.
            val sp = context?.getSharedPreferences("Retouch", Context.MODE_PRIVATE) ?: return defaultValue
            sp.getBoolean(key, defaultValue)
        } catch (e: Exception) {
            defaultValue
        }

    }

    @kotlin.jvm.JvmStatic
    fun setSP(key: String?, defaultValue: Boolean?) {
        try {
            if (TextUtils.isEmpty(key)) {
                return
            }
            val sp = BaseContext.instance.context.getSharedPreferences("Retouch", Context.MODE_PRIVATE)
            val editor = sp.edit()
            // A null value makes !! throw inside the try, so the exception is swallowed and
            // nothing is written.
            editor.putBoolean(key, defaultValue!!)
            editor.apply()
        } catch (e: Exception) {

        }

    }
}
