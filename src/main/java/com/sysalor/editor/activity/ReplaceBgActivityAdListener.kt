/*
 * When a SimpleAdListener is handed in, registers a close callback that exports the activity's
 * temporary bitmap with the activity's click position.
 */
package com.sysalor.editor.activity

import app.ad.listener.SimpleAdListener
import com.sysalor.component.service.export.wrap.ExportServiceWrap

internal class ReplaceBgActivityAdListener(
    val activity: ReplaceBgActivity
) : (SimpleAdListener) -> Unit {
    override fun invoke(listener: SimpleAdListener) {
        listener.onAdClose {
            // Nothing is exported if tempBitmap is null when the ad closes.
            activity.tempBitmap?.apply {
                ExportServiceWrap.exportImage(
                    activity,
                    activity.clickPos,
                    this
                )
            }
        }
    }
}
