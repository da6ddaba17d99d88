/*
 * Maps the views of an inflated native ad layout onto the fields of the inherited adView, so the
 * layout passed as layoutId must contain every id looked up here.
 */
package material.ad.provider

import android.content.Context
import android.view.ViewGroup
import app.ad.holder.AdItemHolder
import app.ad.holder.ViewHolder
import com.sysalor.material.R
import com.sysalor.material.adapter.GlideImageLoader

class NativeAdViewHolder(context: Context, layoutId: Int) : AdItemHolder(context, layoutId) {
    override fun setAdViewConvert(baseViewHolder: ViewHolder) {
        adView.contentView = baseViewHolder.itemView
        adView.mediaViewContent = baseViewHolder.findView<ViewGroup>(R.id.fl_ad_media_container)
        adView.iconView = baseViewHolder.findView(R.id.iv_ad_media_icon)
        adView.titleView = baseViewHolder.findView(R.id.tv_ad_title)
        adView.titleDescView = baseViewHolder.findView(R.id.tv_ad_title_desc)
        adView.callActionView = baseViewHolder.findView(R.id.btn_call_action)
        // Gives adView a Glide-backed loader for its images.
        adView.imageLoader = GlideImageLoader()
    }
}
