/*
 * Top-level helpers for debug-only logging, analytics forwarding, building Gson JsonObjects from
 * pairs and adding multipart parts.
 */
package com.sysalor.aiservice.util

import android.content.Context
import android.util.Log
import com.sysalor.aiservice.AIServiceLib
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import okhttp3.MultipartBody

fun log(tag: String, message: String) {
    // Logs at error level, and only when AIServiceLib.isDebug is set.
    if (AIServiceLib.isDebug) Log.e(tag, message)
}

fun Context.analysis(events: String) {
    // Ignores the receiver and uses AIServiceLib.context; does nothing when analEntity is null.
    AIServiceLib.analEntity?.analysis(AIServiceLib.context, events)
}

fun jsonObjectValueOf(vararg pairs: Pair<String, Any?>): JsonObject {
    val json = JsonObject()
    // Values of any other type, null included, are skipped, so ("a" to 1, "b" to null) gives
    // {"a":1}.
    pairs.forEach { (key, value) ->
        when (value) {
            is JsonElement -> json.add(key, value)
            is String -> json.addProperty(key, value)
            is Number -> json.addProperty(key, value)
            is Char -> json.addProperty(key, value)
            is Boolean -> json.addProperty(key, value)
        }

    }
    return json
}

fun MultipartBody.Builder.addParts(parts: List<MultipartBody.Part>) {
    parts.forEach {
        addPart(it)
    }
}
