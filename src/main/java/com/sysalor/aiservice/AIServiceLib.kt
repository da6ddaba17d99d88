package com.sysalor.aiservice

import android.content.Context
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceApis
import com.sysalor.aiservice.service.EnergyService
import material.analytics.Analytics

/**
 * The AI service module's settings, filled once at start by [init]: the app context, the AI server's base URL
 * (request paths are appended to it, so it ends with "/"), whether the module logs, the analytics entity its
 * events go to, and the user's VIP state, which is asked for at each request since it changes while the app runs.
 */
object AIServiceLib {

    private lateinit var appContext: Context
    private var serviceBaseUrl = ""
    private var vipState: () -> Boolean = { false }

    /** The module's log lines (util.log) are written only when this is set. */
    var isDebug = false
        private set

    /** Receives the module's events; null until [init], and then nothing is reported. */
    var analEntity: Analytics? = null
        private set

    /** When set, the functions in [supportHighSpeedCdnFunList] use the high-speed CDN host instead of [baseUrl]. */
    var enableHighSpeedCdn = false

    /** The functions that may use the high-speed CDN host (see ServiceApis.getBaseUrlByAiFunAction). */
    val supportHighSpeedCdnFunList: MutableList<AiFunAction> = mutableListOf()

    /** Reading it before [init] throws UninitializedPropertyAccessException. */
    val context: Context
        @JvmName("contextValue") get() = appContext

    fun getContext(): Context = appContext

    val energyService: EnergyService
        get() = EnergyService

    val baseUrl: String
        @JvmName("baseUrlValue") get() = serviceBaseUrl

    fun getBaseUrl(): String = serviceBaseUrl

    val isVip: Boolean
        @JvmName("isVipValue") get() = vipState()

    fun isVip(): Boolean = vipState()

    /**
     * The application context is kept, so an Activity passed here is not held. [isVip] is called at each request.
     */
    fun init(context: Context, baseUrl: String, isDebug: Boolean, analEntity: Analytics?, isVip: () -> Boolean) {
        appContext = context.applicationContext ?: context
        serviceBaseUrl = baseUrl
        this.isDebug = isDebug
        this.analEntity = analEntity
        vipState = isVip
    }

    /**
     * Refreshes the UUID of the AI server at [baseUrl]; a UUID fetched within the last 15 minutes is kept and no
     * request is made. A failure only clears the cached UUID.
     */
    suspend fun updateAiServiceUUID() = ServiceApis.updateServiceUUID()
}
