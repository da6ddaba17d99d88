/*
 * Deletes a path recursively, removing a directory's children depth-first before the directory
 * itself; the first failed child deletion returns false and leaves the remaining entries.
 */
package com.sysalor.editor.util

import java.io.File

class FileUtil {
    companion object {
        @JvmStatic
        fun deleteDirectory(folderPath: String): Boolean {
            val file = File(folderPath)
            if (file.exists() && file.isDirectory) {
                val files = file.listFiles()
                if (files != null && files.isNotEmpty()) {
                    files.forEach {
                        if (!deleteDirectory(it.absolutePath)) {
                            return false
                        }
                    }
                }
            }
            return file.delete()
        }
    }
}
