package com.sysalor.common.analytics

/** Holds the analytics entity that Builder reports through; none until the app sets one. */
object AnalysisManager {
    private var analyticsEntity: AnalyticsEntity? = null

    fun getAnalyticsEntity(): AnalyticsEntity? = analyticsEntity

    fun setAnalyticsEntity(entity: AnalyticsEntity?) {
        analyticsEntity = entity
    }
}
