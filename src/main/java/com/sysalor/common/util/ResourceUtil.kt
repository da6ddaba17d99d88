package com.sysalor.common.util

import android.content.Context

/** Looks resources up by name. */
object ResourceUtil {

    /** The id of the app's string resource [name], or 0 when there is none. */
    @JvmStatic
    fun getStringId(context: Context, name: String): Int =
        context.resources.getIdentifier(name, "string", context.packageName)
}
