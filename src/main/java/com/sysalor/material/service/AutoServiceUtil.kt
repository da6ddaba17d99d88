/*
 * Returns the first provider ServiceLoader finds for the given service type, or null when none is
 * registered or loading throws.
 */
package com.sysalor.material.service

import java.util.ServiceLoader

object AutoServiceUtil {
    fun <S> load(clazz: Class<S>): S? {
        val load = ServiceLoader.load(clazz)
        val iterator = load.iterator()
        try {
            if (iterator.hasNext()) {
                return iterator.next()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
