/*
 * Resolves a directory under the app's files dir and creates it if it is missing.
 */
package com.sysalor.aiservice.util

import android.content.Context
import java.io.File

object EnvironmentUtil {

    fun getInternalStorageDirectory(context: Context, path: String?): File? {
        var dir: File? = context.filesDir
        if (path != null) {
            dir = if (dir == null) null else File(dir, path)
            // If filesDir is null, path is used as given.
            if (dir == null) dir = File(path)
        }
        dir?.mkdirs()
        return dir
    }

}
