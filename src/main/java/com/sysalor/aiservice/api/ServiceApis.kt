/*
 * Builds request URLs for the AI service, using a high-speed CDN base when that is enabled and the
 * action is in the supported list, and the configured base URL otherwise. A service UUID is cached
 * per base URL through ServiceConfigs and is fetched again only when it is empty or older than 15
 * minutes. Files are downloaded either as Rx Observables or from suspend functions, and response
 * bodies are streamed into the internal "cutoutImage" directory. Failed downloads are retried with
 * a decreasing retry count and a one-second pause between tries. Results are polled by key every
 * 1.5 seconds until the server stops reporting WAIT.
 */
package com.sysalor.aiservice.api

import android.graphics.Bitmap
import android.os.SystemClock
import android.text.TextUtils
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.bean.AIServiceBean
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.util.CutoutBitmapUtil
import com.sysalor.aiservice.util.EnvironmentUtil
import com.sysalor.aiservice.util.analysis
import com.sysalor.aiservice.util.log
import com.sysalor.net.RetrofitClient
import io.reactivex.Observable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import timber.log.Timber

/**
 * 主API类
 */
object ServiceApis {
    /**
     * Endpoint paths are joined onto the base URL as they are, so any leading slash is kept in the
     * final URL.
     */
    const val AI_QI_ENHANCE = "v3/increase"
    const val UPLOAD_CUTOUT_IMAGE_URL = "v1/upload"
    const val UPLOAD_VOLCENGINE_IMAGE_URL = "v4/upload"
    const val UPLOAD_DYNAMIC_FACE_URL = "v1/picFaceDriven"

    const val REPLACE_SKY_IMAGE_URL = "/v3/replaceSky"

    const val UPLOAD_CHANGE_AGE_URL = "v3/changeAgePic"

    const val UPLOAD_CARTOON_IMAGE_URL = "v1/animeAvatar"

    const val UPLOAD_INPAINT_IMAGE_URL = "/v3/inpaintUpload"

    const val UPLOAD_COLOR_IMAGE_URL = "v1/addColor"

    /**
     * 获取基础域名
     * 通过此方法,可以获取这个功能是否使用的高速cdn的服务域名
     *
     * [AIServiceLib.supportHighSpeedCdnFunList]  这里有支持高速cdn的功能列表
     */
    fun getBaseUrlByAiFunAction(action: AiFunAction? = null): String {
        //判断是否支持使用高速cdn域名
        return if (AIServiceLib.enableHighSpeedCdn && AIServiceLib.supportHighSpeedCdnFunList.contains(action)) {
            log("AiService", "功能为:${action?.name},使用高速CDN域名")
            "https://cdn.aiservice.example/"
        } else {
            // A null action falls back to the normal base URL without logging.
            action?.let {
                log("AiService", "功能为:${action.name},使用普通域名")
            }
            AIServiceLib.baseUrl
        }
    }

    /**
     * 获取完整的域名
     */
    fun getUrl(api: String, action: AiFunAction? = null): String {
        // For example, getUrl("v1/addColor") with no action gives AIServiceLib.baseUrl followed by
        // "v1/addColor".
        return getBaseUrlByAiFunAction(action) + api
    }

    /**
     * 更新服务UUID
     */
    suspend fun updateServiceUUID(aiFunAction: AiFunAction? = null) = withContext(Dispatchers.IO) {
        // The current time is read before the cache check. A UUID cached 10 minutes earlier gives
        // 600000 ms, which is at most 900000 ms, so the call returns without a network request as
        // long as the UUID is not empty.
        val time = System.currentTimeMillis()
        //先获取基础域名
        val baseUrlByAiFunAction = getBaseUrlByAiFunAction(aiFunAction)

        //当前的本地UUID缓存
        val serviceUUIDInfo = ServiceConfigs.getServiceUUIDInfo(baseUrlByAiFunAction)

        //判断是否不足15分钟,如果没有UUID也需要重新加载
        if (time - serviceUUIDInfo.second <= 15 * 60 * 1000L && serviceUUIDInfo.first.isNotEmpty()) {
            //15分钟内都有效不需要重新获取
            return@withContext
        }

        // The UUID request goes to the same base URL that serves as the cache key, so CDN and
        // normal hosts each keep their own UUID.
        try {
            val aiServiceUUID = RetrofitClient.instance.getService(ApiService::class.java)
                .getAiServiceUUID(
                    getUrl("v4/getUuid", aiFunAction),
                    ServiceConfigs.getPublicParams()
                )
            ServiceConfigs.updateServiceUUIDInfo(
                baseUrlByAiFunAction,
                aiServiceUUID.content,
                System.currentTimeMillis()
            )
            log("AiService", "更新${baseUrlByAiFunAction}服务UUID:成功${aiServiceUUID.content}")
        } catch (e: Throwable) {
            // On any failure the cache entry is cleared with time 0, so the next call always
            // requests a UUID again.
            ServiceConfigs.updateServiceUUIDInfo(
                baseUrlByAiFunAction,
                "",
                0L
            )
            e.printStackTrace()
            log("AiService", "更新${baseUrlByAiFunAction}服务UUID:失败")
        }
    }

    /**
     * 更新服务UUID
     */
    suspend fun updateServiceUUID() = updateServiceUUID(null)

    /**
     * saveFile runs inside map, so an IOException while writing reaches subscribers as onError. On
     * success the stream emits the saved file's absolute path.
     */
    fun downloadFileObservable(downloadUrl: String, destPath: String, fileName: String):
            Observable<String> = RetrofitClient.instance
        .getService(ApiService::class.java)
        .downLoadFileObservable(downloadUrl)
        .map {
            saveFile(it, destPath, fileName)?.absolutePath
        }

    fun downloadFileAsBitmap(
        normalBitmap: Bitmap,
        url: String,
        analString: String = "",
        successFunction: () -> Unit = {},
        errorFunction: () -> Observable<Bitmap>,
        retryCount: Int = 3,
    ): Observable<Bitmap> {
        // A negative retry count ends the retries by emitting the caller's original bitmap
        // unchanged.
        if (retryCount < 0) {
            return Observable.just(normalBitmap)
        }
        val file =
            EnvironmentUtil.getInternalStorageDirectory(AIServiceLib.getContext(), "cutoutImage")
        val destFileDir: String = file?.absolutePath + File.separator
        return try {
            // Each try writes to a new file named with the current milliseconds, so earlier tries
            // are never overwritten.
            downloadFileObservable(url, destFileDir, System.currentTimeMillis().toString() + "s_cutout.png")
                .flatMap {
                    val bitmap = CutoutBitmapUtil.decodeFile(AIServiceLib.getContext(), it)
                    // A usable bitmap is recorded for analytics, reported through successFunction
                    // and scaled to the input bitmap's width and height.
                    if (CutoutBitmapUtil.isUseful(bitmap)) {
                        analysis(context = AIServiceLib.getContext(), analString = analString)
                        successFunction()
                        Observable.just(
                            CutoutBitmapUtil.scaleBitmap(
                                bitmap,
                                normalBitmap.width,
                                normalBitmap.height
                            )
                        )
                    } else {
                        // With the default retryCount of 3, decoding is tried at counts 3, 2, 1
                        // and 0. If the decode still fails at 0, errorFunction supplies the
                        // resulting Observable.
                        if (retryCount - 1 < 0) {
                            errorFunction()
                        } else {
                            // This blocks the thread running flatMap for one second before the
                            // next download chain is built.
                            SystemClock.sleep(1000)
                            downloadFileAsBitmap(
                                normalBitmap,
                                url,
                                analString,
                                successFunction,
                                errorFunction,
                                retryCount - 1
                            )
                        }
                    }
                }
        } catch (e: Throwable) {
            // This catch only covers exceptions thrown while the chain is being built. Errors
            // emitted later by the Observable pass to the subscriber and do not come here.
            SystemClock.sleep(1000)
            downloadFileAsBitmap(
                normalBitmap,
                url,
                analString,
                successFunction,
                errorFunction,
                retryCount - 1
            )
        }
    }

    /**
     * 下载文件
     *
     * @param url          下载url
     * @param retryCount   重试次数
     */
    suspend fun downloadFile(url: String?, fileName: String, retryCount: Int = 3): String {
        try {
            // The default count of 3 allows four attempts. After that the function returns an
            // empty string instead of a path.
            if (retryCount < 0) {
                return ""
            }
            val okHttpClient = RetrofitClient.instance.getService(ApiService::class.java)
            val result = okHttpClient.downLoadFile(url)
            val file =
                EnvironmentUtil.getInternalStorageDirectory(AIServiceLib.getContext(), "cutoutImage")
            val destFileDir: String = file?.absolutePath + File.separator
            val storagePath = saveFileKt(result, destFileDir, fileName)?.absolutePath

            // A null or empty path counts as a failed download, so the call waits one second and
            // tries again with one fewer retry.
            if (storagePath.isNullOrEmpty()) {
                delay(1000)
                Timber.tag("AiService").d("下载失败进行重试 ," + (retryCount - 1))
                return downloadFile(
                    url,
                    fileName,
                    retryCount - 1
                )
            }
            return storagePath
        } catch (e: Throwable) {
            // Any exception from the request or the write also waits one second and then retries
            // with the count reduced by one.
            delay(1000)
            return downloadFile(
                url,
                fileName,
                retryCount - 1
            )
        }
    }

    /**
     * The file is copied on the IO dispatcher. Exceptions from the copy propagate to the caller
     * once both streams have been closed.
     */
    suspend fun saveFileKt(
        responseBody: ResponseBody, destFileDir: String,
        destFileName: String,
    ): File? = withContext(Dispatchers.IO) {
        var `is`: InputStream? = null
        val buf = ByteArray(4096)
        var fos: FileOutputStream? = null
        var file: File? = null
        try {
            `is` = responseBody.byteStream()
            val dir = File(destFileDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            file = File(dir, destFileName)
            fos = FileOutputStream(file)
            var len: Int
            // 协程取消时停止写入
            while (`is`.read(buf).also { len = it } != -1 && isActive) {
                fos.write(buf, 0, len)
            }
            fos.flush()
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output be closed.
            try {
                `is`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return@withContext file
    }

    /**
     * 下载文件
     */
    @Throws(IOException::class)
    fun saveFile(
        responseBody: ResponseBody, destFileDir: String,
        destFileName: String,
    ): File? {
        var `is`: InputStream? = null
        val buf = ByteArray(4096)
        var len: Int
        var fos: FileOutputStream? = null
        var file: File? = null
        try {
            `is` = responseBody.byteStream()
            val dir = File(destFileDir)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            file = File(dir, destFileName)
            fos = FileOutputStream(file)
            while (`is`.read(buf).also { len = it } != -1) {
                fos.write(buf, 0, len)
            }
            fos.flush()
        } finally {
            try {
                `is`?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return file
    }

    /**
     * There is no limit on the number of polls. The loop ends only on a non-WAIT code or an
     * exception from the request, and it waits 1.5 seconds before every request, including the
     * first.
     */
    suspend fun getServiceResultByKey(key: String, action: AiFunAction?): AiServiceResultBean {
        // 轮询结果，直到不再处于等待状态
        while (true) {
            delay(1500)
            val serviceResult = RetrofitClient.instance.getService(ApiService::class.java)
                .getServiceResult(
                    getUrl("v4/downLoad/", action) + key
                )
            Timber.tag("AiService").d("文件获取状态message:" + serviceResult.message + ", code:" + serviceResult.code)
            // Success is returned only when the content is also non-empty. Every other code except
            // WAIT is returned with its message and empty content.
            if (serviceResult.code == ErrorCode.SUCCESS && !TextUtils.isEmpty(serviceResult.content)) {
                return AiServiceResultBean(ErrorCode.SUCCESS, "success", serviceResult.content)
            } else if (serviceResult.code != ErrorCode.WAIT) {
                return AiServiceResultBean(serviceResult.code, serviceResult.message, "")
            }
        }
    }

    /**
     * No action is passed here, so this request always uses the normal base URL. It makes one
     * request and does not poll.
     */
    fun getServiceImageByKey(key: String): Observable<AIServiceBean> {
        return RetrofitClient.instance.getService(ApiService::class.java)
            .getServiceImage(
                getUrl("v4/downLoad/") + key
            )
    }
}
