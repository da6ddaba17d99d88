/*
 * Parses JSON with Gson into one object or a list, catching any exception and returning null or an
 * empty list instead.
 */
package com.sysalor.editor.util

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser

object GsonUtil {
    @JvmStatic
    fun <T> fromJson(s: String?, clazz: Class<T>): T? {
        return try {
            val gson = Gson()
            gson.fromJson(s, clazz)
        } catch (ex: Exception) {
            null
        }
    }

    @JvmStatic
    fun <T> fromJsonToList(json: String?, cls: Class<T>): List<T> {
        return try {
            val gson = Gson()
            ArrayList<T>().also {
                // Input that is not an array throws here and yields an empty list, and one bad
                // element discards the whole list.
                val jsonArray: JsonArray = JsonParser().parse(json).asJsonArray
                for (jsonObject in jsonArray) {
                    it.add(gson.fromJson(jsonObject, cls))
                }
            }
        } catch (ex: Exception) {
            listOf()
        }
    }
}
