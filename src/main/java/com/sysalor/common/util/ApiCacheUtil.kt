/*
 * Stores API response text as files under filesDir/API/cache, each named by the MD5 of the API
 * name, so any name maps to one file. getApiCache returns the stored text while the file is under
 * five minutes old, or at any age when isIgnoreTime is set. Otherwise it returns an empty string,
 * as it also does when the file is missing, unreadable or reading throws. saveApi overwrites the
 * file, which resets its age.
 */
package com.sysalor.common.util

import android.util.Log
import com.sysalor.common.BaseContext
import java.io.File
import timber.log.Timber

/**
 * api缓存保存
 */
object ApiCacheUtil {
    /**
     * 缓存文件夹
     */
    private val cacheDirName = "API/cache"

    /**
     * 缓存文件夹
     */
    private val cacheDir: File? = EnvironmentUtil.buildPath(
        BaseContext.instance.context.filesDir,
        cacheDirName
    )

    /**
     * 缓存保存时间
     */
    private val cacheValidMillis: Int = 5 * 60 * 1000

    init {
        cacheDir?.mkdirs()
    }

    /**
     * 获取api缓存文件信息
     *
     * @param fileName      接口名称
     * @param isIgnoreTime 是否忽略超时时间
     * @return 缓存内容，无有效缓存时返回空字符串
     */
    fun getApiCache(fileName: String, isIgnoreTime: Boolean = false): String {
        val fileNameMd5 = getMD5FileName(fileName)
        return try {
            val cacheFile = FileUtil.getFilePath("${cacheDir?.absolutePath}/", fileNameMd5)

            if (cacheFile?.exists() == true) {
                // A file written at time T stays valid until T + 300000 ms; after that only
                // isIgnoreTime returns it.
                val lastModified = cacheFile.lastModified() + cacheValidMillis
                val currentTimeMillis = System.currentTimeMillis()

                if (currentTimeMillis < lastModified || isIgnoreTime) {
                    Timber.d("在缓存有效时间内")
                    val content = FileUtil.readFile(File(cacheDir, fileNameMd5).absolutePath, "utf-8")
                    if (content != null) {
                        Timber.d("缓存存在--->")
                        content.toString()
                    } else {
                        Timber.d("缓存不存在--->")
                        ""
                    }
                } else {
                    ""
                }
            } else {
                Timber.d("缓存不存在")
                ""
            }
        } catch (e: Exception) {
            // Any failure while locating or reading the file is logged, and the caller gets an
            // empty string, just as for a cache miss.
            Log.e("获取接口缓存数据异常", e.message ?: "")
            ""
        }
    }

    fun getMD5FileName(fileName: String): String = Md5Util.encoder(fileName)

    /**
     * 保存接口信息
     *
     * @param fileName     接口名称
     * @param content gson内容
     */
    fun saveApi(fileName: String, content: String): Boolean {
        // This recreates the directory if it was removed after init ran, so the write has a parent
        // folder.
        cacheDir?.mkdirs()

        val fileNameMd5 = getMD5FileName(fileName)
        val result = FileUtil.writeFile(File(cacheDir, fileNameMd5).absolutePath, content)

        val message = "保存api缓存：" + (if (result) "成功" else "失败")
        Timber.d(message)
        return result
    }
}
