package com.sysalor.material.util

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.zip.ZipInputStream

/**
 * 素材文件读写：下载保存、解压、删除。
 */
object FileUtil {

    /**
     * The last path segment of a path or url, extension included, without query; e.g.
     * "https://a/b/c.zip?x=1" gives "c.zip". Null gives "".
     */
    @JvmStatic
    fun getFileName(path: String?): String {
        if (path == null) return ""
        val name = path.substringBefore('?').substringBefore('#')
        return name.substring(name.lastIndexOf('/') + 1)
    }

    /**
     * Deletes the file, or the folder with everything in it. Null or empty paths are ignored.
     */
    @JvmStatic
    fun deleteFile(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        val file = File(path)
        file.deleteRecursively()
        return !file.exists()
    }

    /**
     * Writes the whole stream to [path], creating parent folders; the stream is closed afterwards.
     */
    @JvmStatic
    fun writeFile(path: String, input: InputStream): Boolean {
        val file = File(path)
        file.parentFile?.mkdirs()
        input.use { inputStream ->
            FileOutputStream(file).use { output -> inputStream.copyTo(output) }
        }
        return true
    }

    /**
     * Unpacks the zip at [zipPath] into the folder of the same path without ".zip"
     * ("/a/b.zip" into "/a/b/"). Entries that would land outside that folder are skipped.
     */
    @JvmStatic
    fun unZip(zipPath: String): Boolean {
        val zipFile = File(zipPath)
        if (!zipFile.exists()) return false
        val destDir = File(zipPath.replace(".zip", ""))
        destDir.mkdirs()
        val destCanonical = destDir.canonicalPath + File.separator
        ZipInputStream(zipFile.inputStream()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(destDir, entry.name)
                if (out.canonicalPath.startsWith(destCanonical)) {
                    if (entry.isDirectory) {
                        out.mkdirs()
                    } else {
                        out.parentFile?.mkdirs()
                        FileOutputStream(out).use { zip.copyTo(it) }
                    }
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
        return true
    }
}
