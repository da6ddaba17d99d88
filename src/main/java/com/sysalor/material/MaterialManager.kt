/*
 * Holds settings shared across the material module: the Application, a VIP flag, an analytics
 * sink, a language-change handler, a tracking prefix and the current MaterialOptions. All callers
 * reach one instance through a holder object, and init must run before context is read.
 */
package com.sysalor.material

import android.app.Application
import com.sysalor.material.util.log
import material.analytics.Analytics
import material.context.AppContextHandler

class MaterialManager {
    companion object {
        const val TAG="素材中心"
        @JvmStatic
        val instance: MaterialManager = InstanceHolder.instance

        private object InstanceHolder {
            val instance = MaterialManager()
        }
    }

    private lateinit var applicationContext: Application
    var isVip = false
    private var analyticsEntity: Analytics? = null
    val analytics: Analytics?
        get() = analyticsEntity

    /**
     *可以获取ApplicationContext也可以获取ActivityContext
     */
    var languageChangeListener: AppContextHandler? = null

    /**
     * 埋点用模块区分参数
     */
    var analPrefix: String = "综合编辑"
        set(value) {
            // Each assignment is logged under TAG with the new value.
            field = value
            log(
                TAG,
                "enterFrom :$value"
            )
        }

    /**
     * Reading this before init throws UninitializedPropertyAccessException, since
     * applicationContext is lateinit.
     */
    val context: Application
        get() = applicationContext


     var materialResult: MaterialOptions? = null


    fun init(application: Application) {
        this.applicationContext = application
    }

    /**
     * Sets the same field as assigning isVip directly.
     */
    fun isVip(isVip: Boolean) {
        this.isVip = isVip
    }

    fun setAnalyticsEntity(analyticsEntity: Analytics) {
        this.analyticsEntity = analyticsEntity
    }

    fun setLanguageChange(languageChange: AppContextHandler) {
        languageChangeListener = languageChange
    }
}
