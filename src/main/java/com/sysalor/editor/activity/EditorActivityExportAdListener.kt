/*
 * Supplies an ad callback that, when the ad closes, preloads the next interstitial in the
 * activity's lifecycle scope and exports the cached bitmap.
 */
package com.sysalor.editor.activity

import androidx.lifecycle.lifecycleScope
import app.ad.listener.SimpleAdListener
import com.sysalor.ad.AdManager
import com.sysalor.component.service.export.wrap.ExportServiceWrap
import kotlinx.coroutines.launch

class EditorActivityExportAdListener(private val activity: EditorActivity) :
    (SimpleAdListener) -> Unit {
    override fun invoke(adListener: SimpleAdListener) {
        adListener.onAdClose {
            activity.lifecycleScope.launch {
                AdManager.getInstance().preloadAd("share_ad_Interstitial")
            }
            // Export is skipped silently when no bitmap was cached, but the preload launched above
            // still runs.
            activity.cachedBitmap?.let {
                ExportServiceWrap.exportImage(
                    activity,
                    10048,
                    it
                )
            }
        }
    }
}
