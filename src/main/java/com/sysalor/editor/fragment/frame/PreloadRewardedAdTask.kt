/*
 * Asks the shared AdManager to preload the rewarded ad used for material unlocks.
 */
package com.sysalor.editor.fragment.frame

import com.sysalor.ad.AdManager

class PreloadRewardedAdTask {
    suspend fun run() {
        /**
         * 加载激励视频广告
         */
        AdManager.getInstance().preloadAd("materialunlock_ad_rewarded")
    }
}
