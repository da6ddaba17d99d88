package com.sysalor.common.analytics

import android.content.Context

/** Where the shared modules' analytics events go (the app sets one in AnalysisManager). */
interface AnalyticsEntity {
    fun onPageStart(context: Context, pageName: String)

    fun onPageEnd(context: Context, pageName: String)

    fun onAppStart(context: Context)

    fun analysis(context: Context, event: String)

    fun analysis(context: Context, event: String, label: String, map: MutableMap<String, String>)

    fun analysisMaterial(themeId: String, type: Int)
}
