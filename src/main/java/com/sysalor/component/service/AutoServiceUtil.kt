/*
 * Returns the first implementation of a service interface registered for java.util.ServiceLoader,
 * or null when none is found; an Exception raised while iterating is printed and also yields null.
 */
package com.sysalor.component.service

import java.util.ServiceLoader

object AutoServiceUtil {
    fun <S> load(clazz: Class<S>): S? {
        val ifServices = ServiceLoader.load(clazz).iterator()
        return try {
            if (ifServices.hasNext()) {
                return ifServices.next()
            }
            null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
