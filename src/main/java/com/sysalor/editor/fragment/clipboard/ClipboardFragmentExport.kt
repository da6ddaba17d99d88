/*
 * Decides how export proceeds. It saves at once when the watermark was already clicked or there is
 * no watermark layer. Otherwise it loads the watermark config on the IO dispatcher. If the editor
 * watermark is to be shown, a popup either opens the VIP screen or saves with the watermark.
 */
package com.sysalor.editor.fragment.clipboard

import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.analytics.analysis
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.component.service.watermark.wrap.WatermarkWrap
import com.sysalor.editor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ClipboardFragment.exportSuspend() {
    if (hasClickedWatermark || !hasWatermarkLayer()) {
        save()
        return
    }
    val watermarkConfig = withContext(Dispatchers.IO) {
        WatermarkWrap.getWatermarkConfig()
    }
    if (watermarkConfig.showEditorWatermark) {
        val popupWindow = WatermarkWrap.getExportPopupWindow(requireContext(), {
            context?.analysis(R.string.anal_clipboard_no_watermark_save_click)
            SubscriptionVipServiceImplWrap.toVipActivityForResult(this, 10113, 8013)
        }, {
            context?.analysis(R.string.anal_clipboard_watermark_save_click)
            save()
        })
        // Both offsets are negated below, which moves the popup left of and above the export icon.
        val xOff = resources.getDimension(R.dimen.x30).toInt()
        val yOff = resources.getDimension(R.dimen.y108).toInt()

        popupWindow.showAsDropDown(view?.findViewById<AppCompatImageView>(R.id.iv_export), -xOff, -yOff)
    } else {
        save()
    }
}
