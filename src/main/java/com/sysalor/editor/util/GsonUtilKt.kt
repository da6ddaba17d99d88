/*
 * Adds String? extensions that hand JSON parsing to GsonUtil.
 */
@file:JvmName("GsonUtilKt")

package com.sysalor.editor.util

fun <T> String?.toBean(t: Class<T>): T? {
    return GsonUtil.fromJson(this, t)
}

fun <T> String?.toBeanList(t: Class<T>): List<T> {
    return GsonUtil.fromJsonToList(this, t)
}
