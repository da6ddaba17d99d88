package com.sysalor.common.analytics

import android.content.Context

/**
 * Materials the user has applied in the current editing session, reported together when the
 * result is exported ([applyMaterialAnalytics]). Each entry is kept per category name (e.g.
 * "Filter"): with replace a new pick replaces the category's earlier picks, without it the pick
 * is added to them.
 */
private val materialAnalRecord = LinkedHashMap<String, MutableList<Pair<Int, String>>>()

fun addMaterialAnal(category: String, categoryId: Int, themeId: String, replace: Boolean = true) {
    synchronized(materialAnalRecord) {
        val list = materialAnalRecord.getOrPut(category) { ArrayList() }
        if (replace) list.clear()
        list.add(categoryId to themeId)
    }
}

@JvmName("addMaterialAnalExt")
fun String.addMaterialAnal(categoryId: Int, themeId: String, replace: Boolean = true) {
    addMaterialAnal(this, categoryId, themeId, replace)
}

/** Forgets the picks of the category, e.g. when the user goes back to "none". */
fun clearMaterialAnalRecord(category: String) {
    synchronized(materialAnalRecord) {
        materialAnalRecord.remove(category)
    }
}

@JvmName("clearMaterialAnalRecordExt")
fun String.clearMaterialAnalRecord() {
    clearMaterialAnalRecord(this)
}

/**
 * Reports every recorded pick as an event named after its category, with the category id and
 * theme id as parameters, and empties the record.
 */
fun Context.applyMaterialAnalytics() {
    val picks = synchronized(materialAnalRecord) {
        val copy = materialAnalRecord.map { (category, list) -> category to list.toList() }
        materialAnalRecord.clear()
        copy
    }
    for ((category, list) in picks) {
        for ((categoryId, themeId) in list) {
            withAnalytics()
                .setEvent(category)
                .addParams("categoryId", categoryId.toString())
                .addParams("themeId", themeId)
                .apply(this)
        }
    }
}

/** Starts an event with a label and parameters; it is sent by Builder.apply. */
fun withAnalytics(): Builder = Builder()
