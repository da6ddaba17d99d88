/*
 * Preloads one rewarded ad placement through the AdManager singleton, as a suspend call.
 */
package com.sysalor.editor.fragment.photomask

import com.sysalor.ad.AdManager

class RewardedAdPreloader {

    // 预加载激励广告
    suspend fun preloadRewardedAd() {
        AdManager.getInstance().preloadAd("materialunlock_ad_rewarded")
    }

}
