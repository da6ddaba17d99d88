/*
 * Holds a selectable language option and derives its locale code.
 */
package com.prirara.retouch.bean.language

import android.text.TextUtils
import java.io.Serializable

data class LanguageBean(
    var select: Boolean = false,
    var displayName: String,
    var language: String,
    var country: String = ""

) :Serializable{
    val code: String
        get() = if (TextUtils.isEmpty(country)) {
            language
        } else "${language}-${country}"

}
