/*
 * Sets up an ad listener so that, when the ad closes, the activity's cached bitmap is exported
 * with the activity's source type.
 */
package com.sysalor.editor.replacesky.activity

import app.ad.listener.SimpleAdListener

import com.sysalor.component.service.export.wrap.ExportServiceWrap

class  AdListenerSetup (private val activity: ReplaceSkyActivity) : (SimpleAdListener) -> Unit {
    override fun invoke(listener: SimpleAdListener) {
        listener.onAdClose {
            // If no bitmap has been cached, nothing is exported.
            activity.cachedBitmap?.let {
                ExportServiceWrap.exportImage(activity, ReplaceSkyActivity.sourceType, it)
            }
        }
    }
}
