/*
 * Keeps the application Context for the editor module and resolves storage directories from it.
 * init must run before any other method, or reading the lateinit field throws.
 */
package com.sysalor.editor

import android.content.Context
import androidx.core.content.ContextCompat

import java.io.File

object EditorLib {
    private lateinit var appContext: Context

    @JvmStatic
    fun init(context: Context) {
        appContext = context
    }

    @JvmStatic
    fun getContext(): Context {
        return appContext
    }

    @JvmStatic
    fun getFilesDir(): File {
        val fileList = ContextCompat.getExternalFilesDirs(appContext, null)
        // Uses the first app-specific external files directory, and falls back to internal
        // filesDir when the array is empty or its first entry is null.
        return if (fileList.isNotEmpty() && fileList[0] != null) fileList[0] else appContext.filesDir
    }

    @JvmStatic
    fun getCacheDir(): File {
        val fileList = ContextCompat.getExternalCacheDirs(appContext)
        // Cache gets the same choice: external storage first, internal as the fallback.
        return if (fileList.isNotEmpty() && fileList[0] != null) fileList[0] else appContext.cacheDir
    }
}
