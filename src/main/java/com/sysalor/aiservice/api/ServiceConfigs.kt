package com.sysalor.aiservice.api

import android.content.Context
import android.content.SharedPreferences
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.common.BaseContext
import okhttp3.MultipartBody
import org.json.JSONObject

/**
 * Request settings of the AI server: the UUID cached per server base URL (with the time it was fetched), and the
 * public parameters every request carries, which are the app's common request parameters (BaseContext).
 */
object ServiceConfigs {
    private const val SP_NAME = "ai_service_configs"
    private const val KEY_UUID = "service_uuid_"
    private const val KEY_UUID_TIME = "service_uuid_time_"

    private val preferences: SharedPreferences
        get() = AIServiceLib.getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /** The UUID cached for the server at baseUrl and when it was stored (ms); ("", 0) when there is none. */
    fun getServiceUUIDInfo(baseUrl: String): Pair<String, Long> {
        val sp = preferences
        return Pair(sp.getString(KEY_UUID + baseUrl, "") ?: "", sp.getLong(KEY_UUID_TIME + baseUrl, 0L))
    }

    fun updateServiceUUIDInfo(baseUrl: String, uuid: String, time: Long) {
        preferences.edit()
            .putString(KEY_UUID + baseUrl, uuid)
            .putLong(KEY_UUID_TIME + baseUrl, time)
            .apply()
    }

    /** A new map each call, so callers may add to it. */
    fun getPublicParams(): HashMap<String, String> = HashMap(BaseContext.instance.defaultParamsMap)

    /** A new form builder each time, already holding the public parameters. */
    val publicMultipartBodyBuilder: MultipartBody.Builder
        @JvmName("publicMultipartBodyBuilderValue") get() = getPublicMultipartBodyBuilder()

    fun getPublicMultipartBodyBuilder(): MultipartBody.Builder {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        getPublicParams().forEach { (key, value) -> builder.addFormDataPart(key, value) }
        return builder
    }

    /**
     * The "decrypt" and "sign" form fields of an AI request: the value, the function and the extra parameters as
     * plain JSON, unsigned (no key or signing scheme is known here).
     */
    fun getDecryptAndSign(value: String, aiFunAction: AiFunAction? = null, vararg params: Pair<String, String>): Pair<String, String> {
        val json = JSONObject().put("value", value)
        aiFunAction?.let { json.put("action", it.name) }
        params.forEach { (key, param) -> json.put(key, param) }
        return Pair(json.toString(), "")
    }

    fun getVolcanoDecryptAndSign(value: String, vararg params: Pair<String, String>): Pair<String, String> =
        getDecryptAndSign(value, null, *params)
}
