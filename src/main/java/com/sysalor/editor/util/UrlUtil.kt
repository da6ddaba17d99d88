/*
 * Splits URL text into a base part and a map of query parameters, and takes the last path segment
 * as a file name.
 */
package com.sysalor.editor.util

import android.text.TextUtils
import java.util.HashMap

object UrlUtil {
    /**
     * "a/b/c.png" gives "c.png". Text without a slash comes back whole, and a trailing slash gives
     * an empty name.
     */
    fun getUrlFileName(url: String): String {
        if (TextUtils.isEmpty(url)) return ""
        val split = url.split("/").toTypedArray()
        return split[split.size - 1]
    }

    fun parse(url: String?): UrlEntity {
        val entity = UrlEntity()
        if (url == null) {
            return entity
        }
        var url: String = url
        // Strips characters at or below 0x20 from both ends. st walks forward to the first visible
        // character, then ed walks back, so "  a?x=1 " becomes "a?x=1".
        run {
            var st = 0
            var ed = url.length - 1
            var isContent = false
            while (st <= ed) {
                val index = if (isContent) ed else st
                val c = url[index]
                val isBlank = c.toInt() <= 0x20
                if (isContent) {
                    if (isBlank) {
                        ed--
                    } else {
                        break
                    }
                } else {
                    if (isBlank) {
                        st++
                    } else {
                        isContent = true
                    }
                }
            }

            url = url.subSequence(st, ed + 1).toString()
        }
        // Null or all-blank input leaves baseUrl null and params empty.
        if (url == "") {
            return entity
        }
        // Only the text before the first ? and the part between it and the next ? are used.
        var split = url.split("\\?".toRegex()).toTypedArray()
        entity.baseUrl = split[0]
        if (split.size == 1) {
            return entity
        }
        val params = split[1]
        split = params.split("&".toRegex()).toTypedArray()
        entity.params = HashMap()
        for (param in split) {
            val keyValue = param.split("=".toRegex()).toTypedArray()
            // "a=1&b" maps a to "1" and b to "". A repeated key keeps its last value.
            entity.params[keyValue[0]] = keyValue.getOrElse(1) { "" }
        }
        return entity
    }

    class UrlEntity {
        var baseUrl: String? = null
        var params = HashMap<String, String>()
    }
}
