/*
 * Resolves app-private, public and internal storage directories and joins path pieces onto them.
 * buildPath is the shared joiner used by the .nomedia and internal-directory helpers.
 */
package com.sysalor.material.util

import android.content.Context
import android.os.Environment
import java.io.File

object EnvironmentUtil {

    fun getExternalStoragePrivateDirectory(context: Context, type: String): File? {
       return context.getExternalFilesDir(type)
    }

    /**
     * Null segments are skipped. When base is null, the first non-null segment starts a relative
     * File, e.g. buildPath(null, "a", null, "b") gives a/b. With no non-null segments, base comes
     * back as given.
     */
    fun buildPath(base: File?, vararg segments: String?): File? {
        var cur = base
        for (segment in segments) {
            if (segment == null) continue
            cur = cur?.let {
                File(it, segment)
            } ?:File(segment)
        }
        return cur
    }

    fun getExternalStoragePublicDirectory(context: Context, type: String): File? {
        return Environment.getExternalStoragePublicDirectory(type)
    }

    fun createNoMedia(path: String) {
        val noMedia = buildPath(File(path), ".nomedia")
        if (noMedia != null && !noMedia.exists()) {
            noMedia.createNewFile()
        }
    }

    fun getInternalStorageDirectory(context: Context, type: String?): File? {
        val directory = buildPath(context.filesDir, type)
        directory?.mkdirs()
        return directory
    }
}
