/*
 * Preloads the rewarded ad keyed materialunlock_ad_rewarded through the AdManager singleton.
 */
package com.sysalor.editor.fragment.clipboard

import com.sysalor.ad.AdManager

suspend fun ClipboardFragment.preloadRewardedAd() {
    AdManager.getInstance().preloadAd("materialunlock_ad_rewarded")
}
