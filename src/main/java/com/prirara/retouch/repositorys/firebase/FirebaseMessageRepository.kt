/*
 * Reports the device's push id to a remote endpoint, but only when the app version, language or
 * statistics uuid has changed since the last report. uploadToken compares the current values with
 * ones kept in SPUtil preferences, stores the new values and builds a field map. That map then
 * runs through an Observable: TokenUploader encrypts it as JSON and POSTs it, parseResponse maps
 * the reply, TokenSaver records the push id and ErrorLogger logs any error. getLanguage and
 * parseVersionCode supply the normalized language and numeric version used in the comparison.
 */
package com.prirara.retouch.repositorys.firebase

import android.text.TextUtils
import app.download.http.Downloader
import app.util.CryptoUtil
import app.util.DeviceIdUtil
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.SPUtil
import com.google.gson.Gson
import com.prirara.retouch.App
import com.obsavel.enjoystatisticssdk.EnjoyStaInternal
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import core.util.deriveKey
import core.util.parseResponse
import app.common.net.HostRedirect
import timber.log.Timber

class FirebaseMessageRepository {

    val reportUrl = "https://push.example/vsPush/1.0.1/pushClient/reportRegistToken.html?"

    /**
     * Emits exactly one value per subscription: the response body, or an empty string when the
     * status isn't 200 or any step throws.
     */
    class TokenUploader(private val data: HashMap<String, String>, private val url: String) :
        ObservableOnSubscribe<String> {

        override fun subscribe(emitter: ObservableEmitter<String>) {
            val json = Gson().toJson(data)
            if (Downloader.instance == null) {
                Downloader.instance = Downloader()
            }
            Downloader.instance!!.apply {
                var result: String? = null
                var conn: HttpURLConnection? = null
                try {
                    // The JSON is encrypted with this derived key before sending, which is why the
                    // body is sent as application/octet-stream.
                    val key = deriveKey("YOUR_KEY_SEED", 3, "UTF-8")
                    val sendData = CryptoUtil.encrypt(key.toByteArray(), json.toByteArray())
                    // Qualified so the constructor's url is read; stub.server may redirect it.
                    val url = URL(HostRedirect.url(this@TokenUploader.url))
                    val connection = url.openConnection() as HttpURLConnection
                    conn = connection
                    connection.connectTimeout = 20000
                    connection.readTimeout = 20000
                    connection.doOutput = true
                    connection.doInput = true
                    connection.useCaches = false
                    connection.requestMethod = "POST"
                    connection.setRequestProperty("Connection", "Keep-Alive")
                    connection.setRequestProperty("Charset", "UTF-8")
                    // Content-Length must be the encrypted byte count, not the length of the JSON.
                    connection.setRequestProperty("Content-Length", sendData.size.toString())
                    connection.setRequestProperty("Content-Type", "application/octet-stream")
                    connection.setRequestProperty(
                        "x-uuId",
                        DeviceIdUtil.getDeviceUuid()
                    )
                    connection.setRequestProperty(
                        "x-userid",
                        SPUtil.getSP("SP_USER_ID", "")
                    )
                    connection.connect()
                    DataOutputStream(connection.outputStream).use { dataOutputStream ->
                        dataOutputStream.write(sendData, 0, sendData.size)
                        dataOutputStream.flush()
                    }
                    if (connection.responseCode == 200) {
                        val read = BufferedReader(InputStreamReader(connection.inputStream))
                        val stringBuilder = StringBuilder("")

                        var strLine: String?
                        while (read.readLine().also { strLine = it } != null) {
                            val bytes = strLine!!.toByteArray()
                            val result = String(bytes)
                            stringBuilder.append(result)
                        }
                        read.close()
                        result = String(stringBuilder)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Runs on success and on failure, so the connection is released before onNext
                    // is emitted.
                    conn?.disconnect()
                }
                emitter.onNext(result ?: "")
            }
        }
    }

    /**
     * Runs only if the chain emits without error; the push id it stores is read back as oldPushId
     * on the next upload.
     */
    class TokenSaver(private val pushId: String) : Consumer<String> {
        override fun accept(it: String) {
            Timber.tag("firebase").d(it)
            SPUtil.setSP("sp_firebase_message_token", pushId)
        }
    }

    object ErrorLogger : Consumer<Throwable> {
        override fun accept(it: Throwable) {
            Timber.tag("firebase").e(it)
        }
    }

    /**
     * Builds the language code from the chosen language and the country. Chinese and English keep
     * their region and other languages keep only the language part. For example, "zh" with "CN"
     * gives "zh_CN", "zh" with "HK" gives "zh_TW", "en" with "US" gives "en_US", and "fr" with
     * "FR" becomes "fr_FR" and returns "fr". Any exception yields "".
     */
    fun getLanguage(): String {
        try {
            val countryCode = AppUtil.getCountryCode(App.instance)
            var langCode = AppUtil.getSetLanguageCode(App.instance)
            if (langCode == "zh") {
                if (countryCode == "CN") {
                    //简体
                    langCode = "zh_CN"
                } else {
                    //繁体
                    langCode = "zh_TW"
                }
            }
            if (!langCode.contains("_") && !countryCode.isNullOrEmpty()) {
                langCode += "_$countryCode"
            }
            val langSplit = langCode.split("_")
            //中文和英文保留完整编码，其它语言只保留语言部分
            return if (langSplit.size > 0 && langSplit[0] != "zh" && langSplit[0] != "en") {
                langSplit[0]
            } else {
                langCode
            }
        } catch (e: Exception) {
        }
        return ""
    }

    //解析版本号 生成版本号int整形 3.2.7.9
    fun parseVersionCode(versionName: String): Int {
        var versionCodeInt = 0
        try {
            if (!TextUtils.isEmpty(versionName)) {
                val versionSB = StringBuffer("")
                val versionParts = versionName.split(Regex("\\."), 0).toTypedArray()
                val maxLen = if (versionParts.size > 3) 8 else 9
                val secMaxLen = if (versionParts.size > 3) 2 else 3
                var i = 0
                val max = versionParts.size
                while (i < max) {
                    if (i > 3) {
                        break
                    }
                    val sb = StringBuffer("")
                    if (i > 1) {
                        val len = versionParts[i].length
                        for (j in 0 until len) {
                            val itemChar = versionParts[i][j].toString()
                            if (TextUtils.isDigitsOnly(itemChar)) {
                                sb.append(itemChar)
                            } else if (itemChar != ".") {
                                break
                            }
                        }
                    } else {
                        sb.append(versionParts[i])
                    }
                    while (sb.length < secMaxLen) {
                        sb.insert(0, 0)
                    }
                    versionSB.append(sb)
                    i++
                }
                while (versionSB.length < maxLen) {
                    versionSB.append(0)
                }
                versionCodeInt = Integer.valueOf(versionSB.toString())
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return versionCodeInt
    }

    fun uploadToken(pushId: String?): Disposable {
        if (pushId == null || pushId.isEmpty()) {
            return Observable.empty<String>().subscribe()
        }

        // If the first lookup returns null or empty, the uuid is requested again with the flag set
        // to true.
        var uuId = EnjoyStaInternal.getInstance().getUuid(false)

        if (uuId == null || uuId.isEmpty()) {
            uuId = EnjoyStaInternal.getInstance().getUuid(true)
        }


        if (uuId.isEmpty()) {
            return Observable.empty<String>().subscribe()
        }

        val language = getLanguage()
        // The parsed integer, as a string, is what gets compared and stored. The first run
        // compares it against the default "0".
        val versionName = parseVersionCode(AppUtil.getAppVersionName(App.instance) ?: "").toString()
        val lastVersionName = SPUtil.getSP("sp_last_topic_version_name", "0")
        val oldLangCode = SPUtil.getSP("sp_last_topic_language_code", "") ?: ""
        val oldUuId = SPUtil.getSP("sp_last_uuid", "") ?: ""
        val oldPushId = SPUtil.getSP("sp_firebase_message_token", "") ?: ""

        val versionNameEqual = versionName == lastVersionName

        // These are substring checks, so a stored "en_US" counts as equal to a new "en".
        val languageEqual = oldLangCode.contains(language)

        val uuidEqual = oldUuId.contains(uuId)

        if (versionNameEqual && languageEqual && uuidEqual) {
            return Observable.empty<String>().subscribe()
        }

        if (!versionNameEqual) {
            Timber.tag("firebase").d("版本号已修改----")
        }

        if (!languageEqual) {
            Timber.tag("firebase").d("语言编码已修改----")
            Timber.tag("firebase").d("新语言：%s", language)
        }

        if (!uuidEqual) {
            Timber.tag("firebase").d("uuid已修改----")
        }

        // These values are stored before the request is made, whatever its outcome.
        SPUtil.setSP("sp_last_topic_version_name", versionName)
        SPUtil.setSP("sp_last_uuid", uuId)
        SPUtil.setSP("sp_last_topic_language_code", language)

        // Underscores become hyphens for the payload, so "zh_CN" is sent as "zh-CN". The stored
        // value keeps the underscore.
        val newLanguage = language.replace("_", "-")

        Timber.tag("firebase").d("需要上传token。 language:%s, versionName:%s, uuId:%s", newLanguage, versionName, uuId)
        // The payload carries the raw version name and version code, not the parsed number used
        // for the comparison. oldPushId is the id stored by the last successful TokenSaver call.
        val data = hashMapOf(
                "osType" to "1",
                "pushId" to pushId,
                "platformType" to "5",
                "oldPushId" to oldPushId,
                "pkgName" to AppUtil.getPackageName(App.instance),
                "lang" to newLanguage,
                "channelName" to "GOOGLEPLAY",
                "versionName" to (AppUtil.getAppVersionName(App.instance) ?: ""),
                "versionCode" to AppUtil.getAppVersionCode(App.instance).toString(),
                "userId" to (SPUtil.getSP("SP_USER_ID", "") ?: ""),
                "uuId" to uuId,
                "phoneModel" to (AppUtil.getOSModel() ?: ""),
                "osVersion" to (AppUtil.getOSVersion() ?: "")
        )
        // No scheduler is applied here, so TokenUploader's blocking request runs on the thread
        // that calls uploadToken.
        return Observable
                .create(TokenUploader(data, reportUrl))
                .map(::parseResponse)
                .subscribe(
                        TokenSaver(pushId),
                        ErrorLogger
                )
    }

    companion object {
        val instance: FirebaseMessageRepository by lazy { FirebaseMessageRepository() }

        /**
         * The lazy property already generates a JVM getter named getInstance, so this function
         * needs a different JVM name, and Java callers use instanceOf().
         */
        @JvmName("instanceOf")
        fun getInstance() = instance
    }
}
