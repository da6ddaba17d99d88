/*
 * Turns each AdListener2 event into a broadcast sent through AdConfigure.getApp(), with the action
 * built from adTag plus a fixed suffix so receivers can tell tags apart. Only onAdShow carries
 * data, the AdBean under the extra "ad_bean"; every other event sends an intent with no extras.
 */
package app.ad.listener

import android.content.Intent
import app.util.log
import com.sysalor.ad.AdConfigure
import com.sysalor.ad.adbase.bean.AdBean

/**
 * adTag is mutable; changing it changes the actions of later broadcasts.
 */
open class AdBroadcaster(var adTag: String) : AdListener2 {

    /**
     * Receivers must match these suffixes exactly; note the time-over suffix is ".onTimeOver", not
     * ".onAdTimeOver".
     */
    companion object {
        const val ACTION_ON_AD_SHOW = ".com.sysalor.ad.onAdShow"
        const val ACTION_ON_AD_CLOSE = ".com.sysalor.ad.onAdClose"
        const val ACTION_ON_AD_CLICK = ".com.sysalor.ad.onAdClick"
        const val ACTION_ON_AD_LOADED = ".com.sysalor.ad.onAdLoaded"
        const val ACTION_ON_AD_REWARDED = ".com.sysalor.ad.onAdRewarded"
        const val ACTION_ON_AD_LOADED_FAIL = ".com.sysalor.ad.onAdLoadedFail"
        const val ACTION_ON_AD_DISLIKE = ".com.sysalor.ad.onAdDisLike"
        const val ACTION_ON_AD_SKIP = ".com.sysalor.ad.onAdSkip"
        const val ACTION_ON_AD_TIME_OVER = ".com.sysalor.ad.onTimeOver"
    }

    /**
     * The action is adTag plus the suffix: "home" with ACTION_ON_AD_CLOSE gives
     * "home.com.sysalor.ad.onAdClose". Only the extras of the passed intent are copied.
     */
    fun broadcast(suffix: String, intent: Intent? = null) {
        AdConfigure.getApp().sendBroadcast(Intent(StringBuilder().append(adTag)
                .append(suffix).toString()).apply { intent?.let { putExtras(it) } })
    }

    override fun onAdShow(adBean: AdBean) {
        log("广告", "广播类型广告监听 interstitial adShow")
        // This depends on AdBean being Parcelable or Serializable, the putExtra overloads that
        // take an object.
        broadcast(ACTION_ON_AD_SHOW, Intent().apply {
            putExtra("ad_bean", adBean)
        })
    }

    override fun onAdClose() = broadcast(ACTION_ON_AD_CLOSE)

    override fun onAdClick() = broadcast(ACTION_ON_AD_CLICK)

    override fun onAdLoaded() = broadcast(ACTION_ON_AD_LOADED)

    override fun onAdRewarded() = broadcast(ACTION_ON_AD_REWARDED)

    override fun onAdLoadedFail() = broadcast(ACTION_ON_AD_LOADED_FAIL)

    override fun onAdDisLike() = broadcast(ACTION_ON_AD_DISLIKE)

    override fun onAdSkip() = broadcast(ACTION_ON_AD_SKIP)

    override fun onTimeOver() = broadcast(ACTION_ON_AD_TIME_OVER)
}
