package com.sysalor.common.util

/** Collection checks. */
object ListUtil {

    /** True for a null or empty collection. */
    @JvmStatic
    fun isEmpty(list: Collection<*>?): Boolean = list == null || list.isEmpty()
}
