package com.sysalor.common.util

import android.content.Context
import java.io.File
import java.io.IOException

/** Reads and copies files bundled in the app's assets. */
object AssetsUtil {

    /**
     * The text of the asset at [fileName], read as UTF-8. A missing or unreadable asset, or no
     * context, gives an empty string.
     */
    fun getAssetsFile(context: Context?, fileName: String): String {
        if (context == null) {
            return ""
        }
        return try {
            context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * Copies the asset at [assetsPath] to [destPath]. A folder is copied with everything under it,
     * keeping the names; a file is written to [destPath] itself, replacing what is there. Parent
     * folders are created. Returns false when anything could not be copied.
     */
    fun copyAssetsDirToPhone(context: Context, assetsPath: String, destPath: String): Boolean {
        return try {
            val children = context.assets.list(assetsPath)
            if (children != null && children.isNotEmpty()) {
                File(destPath).mkdirs()
                var copied = true
                children.forEach { name ->
                    if (!copyAssetsDirToPhone(context, "$assetsPath/$name", destPath + File.separator + name)) {
                        copied = false
                    }
                }
                copied
            } else {
                val destFile = File(destPath)
                destFile.parentFile?.mkdirs()
                context.assets.open(assetsPath).use { input ->
                    destFile.outputStream().use { output -> input.copyTo(output) }
                }
                true
            }
        } catch (e: IOException) {
            e.printStackTrace()
            false
        }
    }
}
