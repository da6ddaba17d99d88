/*
 * Suspending helper that asks the shared AdManager instance to preload the ad under the given
 * placement key.
 */
package com.sysalor.editor.fragment.atmosphere

import com.sysalor.ad.AdManager

suspend fun preloadMaterialUnlockAd() {
	AdManager.getInstance().preloadAd("materialunlock_ad_rewarded")
}
