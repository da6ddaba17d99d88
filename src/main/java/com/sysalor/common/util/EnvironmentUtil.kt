package com.sysalor.common.util

import android.content.Context
import android.os.Environment
import java.io.File

object EnvironmentUtil {

    /**
     * 构建子目录
     *
     * @param file 源目录
     * @param childDirs 子目录
     * @return 返回子目录File
     */
    fun buildPath(file: File?, vararg childDirs: String): File? {
        var fileBuilder = file
        childDirs.forEach {
            // With a null base the first child becomes a relative path and later children nest
            // under it; with no children the base is returned unchanged, possibly null.
            fileBuilder = if (fileBuilder != null) {
                File(fileBuilder, it)
            } else {
                File(it)
            }
        }
        return fileBuilder
    }

    /**
     * 取得应用外部私有文件夹
     *
     * @param context
     * @param type 目录类型
     * @return 返回私有目录下指定类型目录
     */
    fun getExternalStoragePrivateDirectory(context: Context, type: String): File? {
        return context.getExternalFilesDir(type)
    }

    /**
     * 取得外部公共文件夹
     *
     * @param context
     * @param type 目录类型
     * @return 返回公共目录下指定类型目录
     */
    fun getExternalStoragePublicDirectory(context: Context, type: String): File? {
        // The context is not used; the shared public folder for type is returned.
        return Environment.getExternalStoragePublicDirectory(type)
    }

    /**
     * 获取内部存储目录
     *
     * @param context
     * @param childPath 子目录
     * @return 返回内部存储指定目录的路径
     */
    fun getInternalStorageDirectory(context: Context, childPath: String): File? {
        return buildPath(
            context.filesDir, childPath
        )?.apply {
            // The result of mkdirs is ignored, so the returned folder may not exist if creation
            // failed.
            mkdirs()
        }
    }
}
