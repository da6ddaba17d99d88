/*
 * A lazily created singleton that builds file paths for downloaded resources. Each type gets a
 * subfolder under the app's Downloads storage dir, and an extension is added by type.
 */
package com.prirara.retouch.repositorys

import android.os.Environment
import com.sysalor.common.util.EnvironmentUtil
import com.prirara.retouch.App
import java.io.File

/**
 * 下载资源Repository
 */
class AppDownloadResourceRepository {
    companion object {
        val instance: AppDownloadResourceRepository by lazy { AppDownloadResourceRepository() }
    }

    /**
     * Resource types, each stored in a child folder of that name.
     */
    object ResourceType {
        const val VIDEO = "video"
    }

    //相关资源的存储目录
    val storageDir: File? = EnvironmentUtil.getInternalStorageDirectory(
        App.instance,
        Environment.DIRECTORY_DOWNLOADS
    )

    fun getChildFile(vararg childPath: String) = EnvironmentUtil.buildPath(storageDir, *childPath)

    /**
     * Example: ("intro", "video") gives storageDir/video/intro.mp4, and "intro.mp4" keeps its
     * name.
     */
    fun getResourcePath(resourcesName: String, resourceType: String): String {
        val childFile = getChildFile(resourceType)
        val fileName = "${resourcesName}${getFileExtension(resourcesName, resourceType)}"
        val resourceFile = File(childFile, fileName)
        return resourceFile.absolutePath
    }

    /**
     * A video name ending in "mp4" gets nothing added, "model" always gets ".tflite", and any
     * other type gets an empty extension.
     */
    fun getFileExtension(fileName: String, type: String): String {
        var ext = ""
        if (type == "video") {
            if (!fileName.endsWith("mp4")) {
                ext = ".mp4"
            }
        } else if (type == "model") {
            ext = ".tflite"
        }
        return ext
    }
}
