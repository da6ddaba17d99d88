/*
 * Wires an ad row's views into the inherited adView. The row itself becomes the content view, the
 * other parts are looked up by id in the holder, and a GlideImageLoader is set for images.
 */
package app.ad.view

import app.ad.holder.AdItemHolder
import app.ad.holder.ViewHolder
import android.content.Context
import android.view.ViewGroup
import com.sysalor.editor.R
import com.sysalor.material.adapter.GlideImageLoader

class AdViewProvider(context: Context, layoutId: Int) : AdItemHolder(context, layoutId) {
    override fun setAdViewConvert(baseViewHolder: ViewHolder) {
        adView.contentView = baseViewHolder.itemView
        adView.callActionView = baseViewHolder.findView(R.id.btn_call_action)
        adView.iconView = baseViewHolder.findView(com.touchretouch.remove.photoretouch.retouch.R.id.iv_media_icon)
        // The `as` cast throws if the container is missing or is not a ViewGroup.
        adView.mediaViewContent = baseViewHolder.findView(R.id.fl_ad_media_container) as ViewGroup
        adView.titleView = baseViewHolder.findView(com.touchretouch.remove.photoretouch.retouch.R.id.tv_ad_title)
        adView.titleDescView = baseViewHolder.findView(R.id.tv_ad_title_desc)
        adView.imageLoader = GlideImageLoader()
    }
}
