/*
 * Asks AdManager to preload the rewarded ad for the material-unlock placement.
 */
package com.sysalor.editor.fragment.doubleexposure

import com.sysalor.ad.AdManager

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.preloadMaterialUnlockAd() {
    AdManager.getInstance().preloadAd(
        "materialunlock_ad_rewarded"
    )
}
