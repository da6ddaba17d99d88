package com.sysalor.ad

import android.app.Application
import android.content.Context
import app.ad.listener.AdListener2
import app.ad.listener.AdPlacementFilter
import app.ad.listener.Releasable
import app.ad.listener.SimpleAdListener
import common.log.AdLog

/**
 * Settings of the ad module and the app context it runs with. AdSdkInit fills them in at start;
 * there is one shared instance.
 */
class AdConfigure {

    /** The context given at start; the module uses its application context. */
    var context: Context? = null

    /** When true, the loaders request the SDK's sample ad units instead of the configured ids. */
    var debug = false

    /** Global switch: while false, every load returns an empty result and nothing is requested. */
    var openAd = true

    /** Same switch as [openAd]; turned off once the user has bought VIP. */
    var adEnabled: Boolean
        get() = openAd
        set(value) {
            openAd = value
        }

    /** Whether the module's own logs (logAd, logFlow, logDebug ...) are written. */
    var isShowLog = false

    var isAdmobShowBanner = false

    /** Released around each load, e.g. to restore the app language after the ad SDK has run. */
    var adResource: Releasable? = null

    /** Decides whether a placement may load and show an ad. */
    var adStrategy: AdPlacementFilter? = null

    /** App-wide listener told of every ad that is shown. */
    var simpleAdListener: SimpleAdListener? = null

    val placementFilter: AdPlacementFilter?
        get() = adStrategy

    val interceptor: AdListener2?
        get() = simpleAdListener

    val logger: AdLog
        get() = AdLog

    fun setAdValid(valid: Boolean) {
        openAd = valid
    }

    /** Called when a load starts and when it ends. */
    fun onLoadEvent() {
        adResource?.release()
    }

    companion object {
        @JvmField
        val instance = AdConfigure()

        fun getInstance(): AdConfigure = instance

        val config: AdConfigure
            get() = instance

        /** The application context; AdSdkInit must have set [context] first. */
        val appContext: Context
            get() = checkNotNull(instance.context) { "AdConfigure.context is not set" }.applicationContext

        fun getContext(): Context = appContext

        fun getApp(): Application = appContext as Application
    }
}
