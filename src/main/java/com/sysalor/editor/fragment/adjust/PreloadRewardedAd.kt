/*
 * Asks AdManager to preload one rewarded ad by placement key.
 */
package com.sysalor.editor.fragment.adjust

import com.sysalor.ad.AdManager

suspend fun AdjustFragment.preloadRewardedAd() {
    AdManager.getInstance().preloadAd("materialunlock_ad_rewarded")
}
