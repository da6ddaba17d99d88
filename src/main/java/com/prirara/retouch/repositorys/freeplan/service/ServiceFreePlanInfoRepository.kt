/*
 * Talks to a remote service about a free-plan image allowance and parses each answer into
 * ServiceFreePlanInfoBean. Every public call builds its address with getServiceUrl and then hands
 * off to encryptApi. encryptApi merges device and app fields from buildCommonParams into the
 * request map, serializes it to JSON, encrypts it and POSTs the bytes on the IO dispatcher. A
 * non-empty body is decoded with Gson, while an empty body, a non-200 status or any exception
 * becomes null, so callers must read null as "no answer". One shared instance is reached through
 * getInstance.
 */
package com.prirara.retouch.repositorys.freeplan.service

import app.util.DeviceIdUtil
import app.util.CryptoUtil
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.SPUtil
import com.google.gson.Gson
import com.prirara.retouch.App
import com.prirara.retouch.bean.freeplan.ServiceFreePlanInfoBean
import core.util.deriveKey
import timber.log.Timber
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.common.net.HostRedirect

class ServiceFreePlanInfoRepository {
    companion object {
        /**
         * Built on the first getInstance call; Kotlin's default lazy mode synchronizes that first
         * initialization, so concurrent callers share one instance.
         */
        private val instanceLazy = lazy {
            ServiceFreePlanInfoRepository()
        }

        @JvmStatic
        fun getInstance() = instanceLazy.value
    }

    /**
     * Sends only the common parameters and returns the parsed reply, or null when the body is
     * empty or the request or parse fails.
     */
    suspend fun getFreePlanImageCount(): ServiceFreePlanInfoBean? {
        try {
            val url = getServiceUrl("zone/1.0.1/appsflyer/getAppsflyer.htm")
            val json = encryptApi(url, hashMapOf())
            if (!json.isNullOrEmpty()) {
                // A malformed body makes Gson throw, and the catch below turns that into null.
                return Gson().fromJson(json, ServiceFreePlanInfoBean::class.java)
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    suspend fun getNewUserInfo(): ServiceFreePlanInfoBean? {
        try {
            val url = getServiceUrl("zone/1.0.1/appsflyer/getNewUserInfo.htm")
            // This is the only request here that adds a field of its own before the common
            // parameters are merged in.
            val params = hashMapOf<String, String>().apply {
                this["passiveAppsflyerId"] =
                    SPUtil.getSP("SP_APPS_FLYER_REFERRER_CUSTOM_ID", "") + ""
            }
            val json = encryptApi(url, params)
            if (!json.isNullOrEmpty()) {
                return Gson().fromJson(json, ServiceFreePlanInfoBean::class.java)
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    /**
     * Same flow as getFreePlanImageCount with an empty parameter map; only the endpoint differs,
     * and null covers every failure.
     */
    suspend fun resetFreePlanImageCount(): ServiceFreePlanInfoBean? {
        try {
            val url = getServiceUrl("zone/1.0.1/appsflyer/upAppsflyerById.htm")
            val json = encryptApi(url, hashMapOf())
            if (!json.isNullOrEmpty()) {
                return Gson().fromJson(json, ServiceFreePlanInfoBean::class.java)
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    suspend fun updateFreePlanImageCount(): ServiceFreePlanInfoBean? {
        try {
            val url = getServiceUrl("zone/1.0.1/appsflyer/upImgNumberById.htm")
            val json = encryptApi(url, hashMapOf())
            if (!json.isNullOrEmpty()) {
                return Gson().fromJson(json, ServiceFreePlanInfoBean::class.java)
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    suspend fun updateFreePlanStartTime(): ServiceFreePlanInfoBean? {
        try {
            val url = getServiceUrl("zone/1.0.1/appsflyer/upStartTimeById.htm")
            val json = encryptApi(url, hashMapOf())
            if (!json.isNullOrEmpty()) {
                return Gson().fromJson(json, ServiceFreePlanInfoBean::class.java)
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    /**
     * Like the other calls, a failed request and an empty reply both come back as null, so the
     * caller cannot tell them apart.
     */
    suspend fun resetAllServiceData(): ServiceFreePlanInfoBean? {
        try {
            val url = getServiceUrl("zone/1.0.1/appsflyer/deleteAppsflyerAll.htm")
            val json = encryptApi(url, hashMapOf())
            if (!json.isNullOrEmpty()) {
                return Gson().fromJson(json, ServiceFreePlanInfoBean::class.java)
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    /**
     * Paths are appended right after the base address and its trailing slash, so callers pass them
     * without a leading slash.
     */
    fun getServiceUrl(path: String): String {
        return "https://service.example/$path"
    }

    /**
     * 加密请求参数并以POST方式提交到指定地址，返回响应内容，失败时返回null
     */
    suspend fun encryptApi(
        urlString: String,
        infoMap: HashMap<String, String>
    ): String? {
        // Network work runs on Dispatchers.IO so the suspending caller's thread is not blocked;
        // the block's value becomes the function's result.
        return withContext(Dispatchers.IO) {
            // This mutates the caller's map, and a common key overrides any same-named entry the
            // caller put in.
            infoMap.putAll(buildCommonParams())
            val jsonContent = Gson().toJson(infoMap)
            try {
                // The key is derived again on every call and converted to UTF-8 bytes for
                // CryptoUtil.encrypt.
                val signKey = deriveKey("SIGN_KEY_PLACEHOLDER", 3, "UTF-8")
                Timber.tag("okhttp").d(urlString)
                Timber.tag("okhttp").d("jsonContent:$jsonContent")
                val b: ByteArray = CryptoUtil.encrypt(
                    signKey.toByteArray(charset("UTF-8")),
                    jsonContent.toByteArray(charset("UTF-8"))
                )

                //建立连接
                var `in`: BufferedReader? = null
                // The address goes through HostRedirect.url before opening; building it inside the
                // try means a malformed address ends in null rather than an exception.
                val url = URL(HostRedirect.url(urlString))
                val urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.setConnectTimeout(20000) //设置连接超时时间
                urlConnection.setReadTimeout(20000) //设置读取超时时间
                urlConnection.setDoOutput(true) //需要输出
                urlConnection.setDoInput(true) //需要输入
                urlConnection.setUseCaches(false) //不允许缓存
                urlConnection.setRequestMethod("POST") //设置POST方式连接
                //设置请求属性
                urlConnection.setRequestProperty("Connection", "Keep-Alive")
                urlConnection.setRequestProperty("Charset", "UTF-8")
                // Content-Length is the size of the encrypted payload, not of the JSON, which is
                // why encryption happens before the connection is configured.
                urlConnection.setRequestProperty("Content-Length", b.size.toString())
                urlConnection.setRequestProperty("Content-Type", "application/octet-stream")
                urlConnection.setRequestProperty("x-uuId", DeviceIdUtil.getDeviceUuid())
                //连接，从url.openConnection()至此的配置必须要在connect之前完成，
                urlConnection.connect()

                //此处getOutputStream会隐含的进行connect(即：如同调用上面的connect())
                val dos = DataOutputStream(urlConnection.getOutputStream())
                dos.write(b, 0, b.size)
                dos.flush()
                dos.close()
                //将返回的输入流转换成字符串
                if (urlConnection.getResponseCode() == 200) {
                    `in` = BufferedReader(InputStreamReader(urlConnection.getInputStream()))
                    val sbf = StringBuffer("")
                    var line: String? = null
                    try {
                        // Lines are appended without separators, so a multi-line body arrives as
                        // one joined string; the finally closes the reader and the connection even
                        // if reading throws.
                        while (`in`.readLine().also { line = it } != null) {
                            sbf.append(String(line!!.toByteArray(), charset("utf-8")))
                        }
                    } finally {
                        `in`.close()
                        urlConnection.disconnect()
                    }
                    Timber.tag("okhttp").d("reuqest Data: $sbf")
                    return@withContext sbf.toString()
                } else {
                    Timber.tag("okhttp").d("异常 code:" + urlConnection.getResponseCode())
                    urlConnection.disconnect()
                }
            } catch (e: Exception) {
                // Any IO, encryption or URL error is printed and falls through to the null result.
                e.printStackTrace()
            }
            return@withContext null
        }

    }

    private fun buildCommonParams(): HashMap<String, String> {
        val commonParams = hashMapOf<String, String>().apply {
            this["osType"] = "1"
            // appsflyerID and uuId are both filled from the same SP_USER_ID value.
            this["appsflyerID"] = SPUtil.getSP("SP_USER_ID", "") + ""
            this["uuId"] = SPUtil.getSP("SP_USER_ID", "") + ""
            this["pkgName"] = AppUtil.getPackageName(App.instance())
            // Language and country codes are joined with a hyphen, so "en" and "US" give "en-US".
            this["lang"] = "${AppUtil.getSetLanguageCode(App.instance())}-${
                AppUtil.getCountryCode(
                    App.instance()
                )
            }"
            this["versionName"] =
                AppUtil.getAppVersionName(App.instance()) + ""
            // The request id is nanoTime followed by a random number from 0 to 9999, so nanoTime
            // 123456789 and 42 give "12345678942"; the suffix has no fixed width.
            this["requestId"] = "${System.nanoTime()}${Random.nextInt(10000)}"
            this["phoneModel"] = AppUtil.getOSModel() + ""
            this["phoneBrand"] = AppUtil.getOSBrand() + ""
            this["osVersion"] = AppUtil.getOSVersion() + ""
        }
        return commonParams
    }
}
