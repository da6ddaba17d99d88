/*
 * Turns a Gson JsonObject into RemoteBean pairs for AppRemoteConfig.
 */
package app.remote.config

import app.data.RemoteBean
import com.google.gson.JsonObject
import com.prirara.retouch.repositorys.remote.AppRemoteConfig
import io.reactivex.functions.Function
import org.json.JSONArray
import org.json.JSONObject

/**
 * Flattens the objects of the "keyInfo" array into key/value beans.
 */
class RemoteKeyInfoMapper(private val remoteConfig: AppRemoteConfig) : Function<JsonObject, List<RemoteBean>> {
    override fun apply(jsonObject: JsonObject): List<RemoteBean> {
        // The Gson tree is written out as text and parsed again with org.json before any keys are
        // read.
        val remoteData = jsonObject.toString()
        val json = JSONObject(remoteData)
        // When "keyInfo" is missing, the result is an empty list instead of an error.
        return if (json.has("keyInfo")) {
            val jsonArray: JSONArray = json.getJSONArray("keyInfo")
            val list = arrayListOf<RemoteBean>()
            for (i in 0 until jsonArray.length()) {
                val config = jsonArray.getJSONObject(i)
                val keys = config.keys()
                // Every key of every object becomes its own bean, so a key that appears in two
                // objects appears twice. For example, [{"a":"1","b":2},{"a":"x"}] gives (a,1),
                // (b,2), (a,x).
                while (keys.hasNext()) {
                    val key = keys.next()
                    // getString turns non-string values into text, so the number 2 is stored as
                    // "2".
                    val value = config.getString(key)
                    list.add(RemoteBean(key, value))
                }
            }
            list
        } else arrayListOf()
    }
}
