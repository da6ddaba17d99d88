/*
 * Declares the statistics hooks the app reports to: page start and end by page name, app start,
 * custom events with or without a parameter map, and material usage.
 */
package material.analytics

import android.content.Context

/**
 * Analytics 数据统计
 */
interface Analytics {

    /**
     * 页面开始
     */
     fun onPageStart(context: Context, pageName: String)

    /**
     * 页面程序结束
     */
     fun onPageEnd(context: Context, pageName: String)

    /**
     * 包活动时间等统计
     */
     fun onAppStart(context: Context)

    /**
     * 自定义事件统计
     */
     fun analysis(context: Context, eventId: String, key: String, params: Map<String, String>)

    /**
     * 自定义事件统计
     */
     fun analysis(context: Context, eventId: String)


    fun analysisMaterial(cateId: String, themePackageId: Int)
}
