/*
 * Gives the editor module the app's watermark behaviour, registered through AutoService as the
 * WatermarkService implementation. One part builds the export popup with the drop or keep choice;
 * the other decides from the VIP state whether the editor shows the watermark and which image it
 * uses.
 */
package app.service.watermark

import android.content.Context
import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import com.google.auto.service.AutoService
import com.sysalor.common.BaseContext
import com.sysalor.component.service.watermark.WatermarkConfig
import com.sysalor.component.service.watermark.WatermarkService
import com.sysalor.editor.R

@AutoService(WatermarkService::class)
class WatermarkServiceImpl : WatermarkService {
    /** The app's watermark with the layer close mark beside it: the mark drops the watermark, the watermark keeps it. */
    override fun getExportPopupWindow(context: Context, noWatermarkClick: () -> Unit, useWatermarkClick: () -> Unit): PopupWindow {
        // The popup sizes itself to its two icons.
        val popup = PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        fun option(icon: Int, click: () -> Unit) = ImageView(context).apply {
            setImageResource(icon)
            // The popup is dismissed before the caller's action runs, so the choice closes it in
            // either case.
            setOnClickListener { popup.dismiss(); click() }
        }
        popup.contentView = LinearLayout(context).apply {
            // The close mark comes first and the watermark second, side by side in the default
            // horizontal layout.
            addView(option(R.mipmap.e_ic_layer_close, noWatermarkClick))
            addView(option(R.mipmap.e_watermark, useWatermarkClick))
        }
        popup.isOutsideTouchable = true
        return popup
    }

    /** Non-VIP users get the app's watermark on the editor's canvas; VIP users none. */
    override suspend fun getWatermarkConfig(): WatermarkConfig {
        // VIP is read at each call, so a change in status shows on the next request.
        val vip = BaseContext.instance.isVip()
        // VIP gives no icon and no editor watermark; otherwise the watermark bitmap is decoded
        // anew on each call.
        return WatermarkConfig(
            watermarkIcon = if (vip) null else BitmapFactory.decodeResource(BaseContext.instance.context.resources, R.mipmap.e_watermark),
            showEditorWatermark = !vip
        )
    }
}
