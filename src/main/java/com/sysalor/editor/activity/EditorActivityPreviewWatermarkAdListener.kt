/*
 * Supplies an ad callback that launches previewWatermarkAd once the ad closes, inside the
 * activity's lifecycle scope, so the work is cancelled with that lifecycle.
 */
package com.sysalor.editor.activity

import androidx.lifecycle.lifecycleScope
import app.ad.listener.SimpleAdListener
import com.sysalor.editor.ad.previewWatermarkAd
import kotlinx.coroutines.launch

class EditorActivityPreviewWatermarkAdListener(private val activity: EditorActivity) :
    (SimpleAdListener) -> Unit {
    override fun invoke(adListener: SimpleAdListener) {
        adListener.onAdClose {
            activity.lifecycleScope.launch {
                previewWatermarkAd()
            }
        }
    }
}
