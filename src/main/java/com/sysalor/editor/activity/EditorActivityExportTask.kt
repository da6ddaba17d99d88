/*
 * Decides how an export goes ahead. It saves straight away when an ad was already shown or no
 * watermark layer exists. Otherwise it loads the watermark config on the IO dispatcher. If the
 * editor watermark is enabled, it shows a popup near the export icon; one choice logs analytics
 * and opens VIP promotion, the other logs analytics and saves.
 */
package com.sysalor.editor.activity

import android.util.Log

import androidx.appcompat.widget.AppCompatImageView

import com.sysalor.common.analytics.analysis
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.component.service.watermark.wrap.WatermarkWrap
import com.sysalor.editor.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EditorActivityExportTask(private val activity: EditorActivity) {
    suspend fun run() {
        if (activity.adShown || !activity.hasWatermarkLayer()) {
            Log.d("jkl", "有水印就保存水印")
            activity.save()
            return
        }

        // withContext returns to the caller's dispatcher afterwards, so the popup below is built
        // and shown there, not on IO.
        val config = withContext(Dispatchers.IO) {
            WatermarkWrap.getWatermarkConfig()
        }
        Log.d("jkl", "config = $config")
        if (config.showEditorWatermark) {
            // Let the user either remove the watermark (VIP) or save with it
            val exportPopupWindow = WatermarkWrap.getExportPopupWindow(
                activity,
                {
                    analysis(
                        activity,
                        R.string.anal_com_editor,
                        R.string.anal_com_editor_main,
                        R.string.anal_no_watermark_click
                    )
                    // This path only opens the promotion screen with two fixed codes; it does not
                    // save.
                    SubscriptionVipServiceImplWrap.toVipPromotionActivity(
                        activity,
                        10111,
                        1202
                    )
                },
                {
                    analysis(
                        activity,
                        R.string.anal_com_editor,
                        R.string.anal_com_editor_main,
                        R.string.anal_has_watermark_click
                    )
                    activity.save()
                }
            )
            // The dimensions are cut to whole pixels and negated, so the popup moves left and up
            // from the anchor's default drop-down position.
            val x30 = activity.resources.getDimension(R.dimen.x30).toInt()
            val y108 = activity.resources.getDimension(R.dimen.y108).toInt()
            exportPopupWindow.showAsDropDown(
                activity.findViewById<AppCompatImageView>(R.id.iv_export),
                -x30,
                -y108
            )
        } else {
            // The config turns the watermark prompt off, so the image is saved without asking.
            activity.save()
        }
    }
}
