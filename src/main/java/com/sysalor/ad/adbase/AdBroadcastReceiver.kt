/*
 * Turns tag-scoped broadcasts about ad events into calls on an AdListener2. register creates the
 * receiver, stores adTag and registers it for nine actions built as adTag plus a fixed suffix.
 * onReceive rebuilds the same strings and calls the matching listener method. configureListener
 * installs a SimpleAdListener, and until a listener is set, incoming events are ignored.
 */
package com.sysalor.ad.adbase

import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.ad.listener.AdListener2
import app.ad.listener.SimpleAdListener
import app.util.CoroutineHelpers
import com.sysalor.ad.adbase.bean.AdBean

class AdBroadcastReceiver : BroadcastReceiver() {
    /**
     * Null until configureListener runs or a listener is assigned; the safe calls in onReceive
     * drop events that arrive earlier.
     */
    var adListener: AdListener2? = null
    var adTag: String? = ""
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val action = intent?.action
            // Each branch must use the same string as the matching addAction in register, for
            // example adTag "splash" gives "splash.com.sysalor.ad.onAdShow", so each receiver only
            // reacts to events sent with its own tag.
            when {
                action == "$adTag.com.sysalor.ad.onAdShow" -> {
                    // A missing extra, or one that is not an AdBean, is replaced by a blank
                    // AdBean, so onAdShow never receives null.
                    var adBean = intent?.getSerializableExtra("ad_bean") as? AdBean
                    if (adBean == null) {
                        adBean = AdBean()
                    }
                    adListener?.onAdShow(adBean)
                }
                action == "$adTag.com.sysalor.ad.onAdClose" -> {
                    adListener?.onAdClose()
                }
                action == "$adTag.com.sysalor.ad.onAdClick" -> {
                    adListener?.onAdClick()
                }
                action == "$adTag.com.sysalor.ad.onAdLoaded" -> {
                    adListener?.onAdLoaded()
                }
                action == "$adTag.com.sysalor.ad.onAdRewarded" -> {
                    adListener?.onAdRewarded()
                }
                action == "$adTag.com.sysalor.ad.onAdLoadedFail" -> {
                    adListener?.onAdLoadedFail()
                }
                action == "$adTag.com.sysalor.ad.onAdDisLike" -> {
                    adListener?.onAdDisLike()
                }
                action == "$adTag.com.sysalor.ad.onAdSkip" -> {
                    adListener?.onAdSkip()
                }
                action == "$adTag.com.sysalor.ad.onTimeOver" -> {
                    adListener?.onTimeOver()
                }
            }
        } catch (e: Exception) {
            // Exceptions from the listener callbacks are caught and logged here, so they do not
            // escape onReceive.
            e.printStackTrace()
            CoroutineHelpers.log("广告","广告-crash:"+e)
        }
    }

    fun configureListener(onAdListener: (SimpleAdListener.() -> Unit)) {
        // also runs the lambda on the new listener before it is assigned, replacing any earlier
        // listener.
        adListener = SimpleAdListener().also { onAdListener(it) }
    }

    companion object {
        /**
         * The returned instance is the one actually registered on contextWrapper, so it is the one
         * to pass when unregistering.
         */
        fun register(contextWrapper: ContextWrapper, adTag: String): AdBroadcastReceiver {
            return AdBroadcastReceiver().apply {
                this.adTag = adTag
                val intentFilter = IntentFilter()
                intentFilter.addAction("$adTag.com.sysalor.ad.onAdShow")
                intentFilter.addAction("$adTag.com.sysalor.ad.onAdClose")
                intentFilter.addAction("$adTag.com.sysalor.ad.onAdClick")
                intentFilter.addAction("$adTag.com.sysalor.ad.onAdLoaded")
                intentFilter.addAction("$adTag.com.sysalor.ad.onAdRewarded")
                intentFilter.addAction("$adTag.com.sysalor.ad.onAdLoadedFail")
                intentFilter.addAction("$adTag.com.sysalor.ad.onAdDisLike")
                intentFilter.addAction("$adTag.com.sysalor.ad.onAdSkip")
                intentFilter.addAction("$adTag.com.sysalor.ad.onTimeOver")
                // Only broadcasts from this app reach it: from API 33 the receiver is not
                // exported, and before that a sender must hold this app's signature permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    contextWrapper.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    contextWrapper.registerReceiver(this, intentFilter, contextWrapper.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
                }
            }
        }
    }
}
