/*
 * A mutable path builder. First a base directory is chosen from external private or internal
 * storage. An optional folder and a child name can then be set. create() joins the parts into
 * fullPath. Until create() runs, fullPath is null, so getPath returns null and exists, file and
 * mkDirs get no built path. Setters return this for chaining.
 */
package com.sysalor.common.util

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.sysalor.material.util.AppFolder
import java.io.File

class IOHelper {
    private var fullPath: String? = null
    private var folder: String? = null
    private var baseDir: String? = null
    private var childFileName: String? = null

    companion object {
        fun getPicturePath(
            context: Context,
            childFileName: String = "", fileName: String
        ): String? {
            // With childFileName "a" and fileName "b.png" the child becomes "a/b.png" under the
            // external Pictures directory; an empty childFileName uses "b.png" alone.
            return IOHelper()
                .getExternalFilesDir(context, Environment.DIRECTORY_PICTURES)
                .setChildFileName(
                    if (TextUtils.isEmpty(childFileName)) fileName
                    else childFileName + File.separator + fileName
                )
                .apply { create() }
                .getPath()
        }
    }

    /**
     * 拼接全路径
     */
    fun create() {
        // Example: baseDir "/x", folder "/f" (setFolder adds the leading separator) and child
        // "c.jpg" give "/x/f/c.jpg"; without a folder the result is "/x/c.jpg".
        fullPath = baseDir

        if (!TextUtils.isEmpty(folder)) {
            fullPath = baseDir + folder
        }

        if (!TextUtils.isEmpty(childFileName)) {
            fullPath += File.separator + childFileName
        }
    }

    /**
     * 文件是否存在
     */
    fun exists(): Boolean {
        return File(fullPath).exists()
    }

    /**
     * 返回 File
     */
    fun file() = File(fullPath)

    /**
     * 获取应用外部私有目录
     */
    fun getExternalFilesDir(context: Context, type: String): IOHelper {
        baseDir = context.getExternalFilesDir(type)?.absolutePath
        return this
    }

    /**
     * 获取应用内部存储目录
     */
    fun getInternalStorageDirectory(context: Context): IOHelper {
        baseDir = context.filesDir.absolutePath
        return this
    }

    /**
     * 获取全路径
     */
    fun getPath(): String? {
        return fullPath
    }

    /**
     * 创建目录
     */
    fun mkDirs(): Boolean {
        return File(fullPath).mkdirs()
    }

    /**
     * 设置子文件名
     * @param child 子文件名称
     */
    fun setChildFileName(child: String): IOHelper {
        this.childFileName = child
        return this
    }

    /**
     * 指定子文件夹，会在前面加上路径分割符
     */
    fun setFolder(@AppFolder folder: String): IOHelper {
        this.folder = File.separator + folder
        return this
    }

    override fun toString(): String {
        return "$fullPath"
    }
}
