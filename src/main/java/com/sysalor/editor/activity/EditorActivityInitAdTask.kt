/*
 * Prepares editor ads by running previewWatermarkAd, then preloading the ad keyed
 * EnterMaterialStore.
 */
package com.sysalor.editor.activity

import com.sysalor.ad.AdManager
import com.sysalor.editor.ad.previewWatermarkAd

class EditorActivityInitAdTask {
    suspend fun run() {
        previewWatermarkAd()

        AdManager.getInstance().preloadAd(
            "EnterMaterialStore"
        )
    }
}
