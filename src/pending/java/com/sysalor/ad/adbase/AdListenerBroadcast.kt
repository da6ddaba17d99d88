/*
 * Turns intent broadcasts into calls on an in-process listener. register builds a receiver bound
 * to one tag, subscribes it to nine tag-prefixed actions and returns it. setAdListener then
 * supplies the callbacks. Each incoming action is matched against the same tag-prefixed strings
 * and mapped to one callback method, and any other action is ignored. The listener should be set
 * before events arrive, since events received while callback is null are dropped.
 */
package com.sysalor.ad.adbase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.sysalor.ad.adbase.bean.AdBean
import com.sysalor.ad.adbase.interfaces.AdListener2
import com.sysalor.ad.adbase.interfaces.AdShowListener

/**
 * Receives the ad event broadcasts sent for one ad tag and forwards them to the listener.
 */
class AdListenerBroadcast : BroadcastReceiver() {
    /**
     * Set only by register; onReceive builds every action string it matches from this prefix.
     */
    private var adTag = ""
    private var callback: AdListener2? = null
    /**
     * Builds a fresh AdShowListener, runs the caller's block on it, and replaces any earlier
     * callback.
     */
    fun setAdListener(onAdListener: AdShowListener.() -> Unit) {
        callback = AdShowListener().apply {
            onAdListener.invoke(this)
        }
    }

    companion object {
        fun register(contextWrapper: ContextWrapper, adTag: String): AdListenerBroadcast {
            val receiver = AdListenerBroadcast()
            receiver.adTag = adTag
            val filter = IntentFilter()
            filter.addAction("$adTag.com.sysalor.ad.onAdShow")
            filter.addAction("$adTag.com.sysalor.ad.onAdClose")
            filter.addAction("$adTag.com.sysalor.ad.onAdClick")
            filter.addAction("$adTag.com.sysalor.ad.onAdLoaded")
            filter.addAction("$adTag.com.sysalor.ad.onAdRewarded")
            filter.addAction("$adTag.com.sysalor.ad.onAdLoadedFail")
            filter.addAction("$adTag.com.sysalor.ad.onAdDisLike")
            filter.addAction("$adTag.com.sysalor.ad.onAdSkip")
            filter.addAction("$adTag.com.sysalor.ad.onTimeOver")
            // From API 33 the receiver is registered as not exported, so broadcasts from other
            // apps cannot reach it; older versions use the plain overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                contextWrapper.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                contextWrapper.registerReceiver(receiver, filter)
            }
            return receiver
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action

        when (action) {
            "$adTag.com.sysalor.ad.onAdShow" -> {
                // If the extra is missing or is not an AdBean, a default AdBean is used, so
                // onAdShow always receives a non-null bean.
                val adBean = intent?.getSerializableExtra("ad_bean") as? AdBean ?: AdBean()
                callback?.onAdShow(adBean)
            }
            "$adTag.com.sysalor.ad.onAdClose" -> {
                callback?.onAdClose()
            }
            "$adTag.com.sysalor.ad.onAdClick" -> {
                callback?.onAdClick()
            }
            "$adTag.com.sysalor.ad.onAdLoaded" -> {
                callback?.onAdLoaded()
            }
            "$adTag.com.sysalor.ad.onAdRewarded" -> {
                callback?.onAdRewarded()
            }
            "$adTag.com.sysalor.ad.onAdLoadedFail" -> {
                callback?.onAdLoadedFail()
            }
            "$adTag.com.sysalor.ad.onAdDisLike" -> {
                callback?.onAdDisLike()
            }
            "$adTag.com.sysalor.ad.onAdSkip" -> {
                callback?.onAdSkip()
            }
            "$adTag.com.sysalor.ad.onTimeOver" -> {
                callback?.onTimeOver()
            }

        }

    }
}
