package com.sysalor.common.analytics

import android.content.Context
import androidx.annotation.StringRes
import com.sysalor.material.MaterialManager

/**
 * Event reporting shared by all modules. An event name is built from its parts joined with "_",
 * e.g. ("home", "share") gives "home_share"; string resource ids are resolved with the given
 * context first. The event goes to the analytics entity the app sets on [MaterialManager]
 * (SdkInitializer); while none is set, nothing is reported.
 */
private fun report(context: Context, event: String) {
    MaterialManager.instance.analytics?.analysis(context, event)
}

private fun Context.eventOf(ids: IntArray): String = ids.joinToString("_") { getString(it) }

/** Reports [analString] as it is. */
fun analysis(context: Context, analString: String) {
    report(context, analString)
}

fun analysis(context: Context, vararg analStrings: String) {
    report(context, analStrings.joinToString("_"))
}

@JvmName("analysisStrings")
fun analysis(context: Context, analStrings: Array<String>) {
    report(context, analStrings.joinToString("_"))
}

fun analysis(activity: Context, @StringRes vararg ids: Int) {
    report(activity, activity.eventOf(ids))
}

@JvmName("analysisIds")
fun analysis(context: Context, @StringRes ids: IntArray) {
    report(context, context.eventOf(ids))
}

@JvmName("analysisExt")
fun Context.analysis(@StringRes vararg ids: Int) {
    report(this, eventOf(ids))
}

@JvmName("analysisIdsExt")
fun Context.analysis(@StringRes ids: IntArray) {
    report(this, eventOf(ids))
}

@JvmName("analysisStringsExt")
fun Context.analysis(vararg analStrings: String) {
    report(this, analStrings.joinToString("_"))
}

/**
 * Reports a material event for the theme; [type] 1 unlock, 2 download, 3 download success,
 * 4 use (see AnalyticsReporter).
 */
fun analysisMaterial(themeId: String, type: Int) {
    MaterialManager.instance.analytics?.analysisMaterial(themeId, type)
}

@JvmName("analysisMaterialExt")
fun String.analysisMaterial(type: Int) {
    analysisMaterial(this, type)
}

fun analysisOnAppStart(context: Context) {
    MaterialManager.instance.analytics?.onAppStart(context)
}
