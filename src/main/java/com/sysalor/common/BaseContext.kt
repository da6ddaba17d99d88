package com.sysalor.common

import android.content.Context
import androidx.annotation.StringRes

/**
 * The shared modules' view of the app: its context, server and request parameters, and whether the
 * user is VIP. The app fills it once at start (BaseContextInit).
 */
class BaseContext private constructor() {

    companion object {
        @JvmStatic
        val instance: BaseContext by lazy { BaseContext() }
    }

    lateinit var context: Context
    var baseUrl: String = ""
    var global = false
    var mAppType = 0
    var mFlavorChannel = ""
    var userId = ""
    var defaultParamsMap: Map<String, String> = emptyMap()
    private var vip = false

    /** The context is set before [config] runs, so the block may already read preferences. */
    fun init(context: Context, baseUrl: String, config: BaseContext.() -> Unit) {
        this.context = context.applicationContext ?: context
        this.baseUrl = baseUrl
        config()
    }

    fun isVip(): Boolean = vip

    val isVip: Boolean
        @JvmName("isVipValue") get() = vip

    fun isVip(vip: Boolean) {
        this.vip = vip
    }

    fun isGlobal(): Boolean = global

    val isGlobal: Boolean
        @JvmName("isGlobalValue") get() = global

    fun getString(@StringRes id: Int): String = context.getString(id)
}
