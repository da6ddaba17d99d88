package material.ad.provider

import android.content.Context
import app.ad.holder.AdItemHolder
import app.ad.holder.ViewHolder
import com.sysalor.material.R
import com.sysalor.material.adapter.GlideImageLoader

/**
 * Binds adView's slots to views found by id, so the layout given as layoutId should declare all
 * five ids used below.
 */
class NativeAdViewHolder(context: Context, layoutId: Int) : AdItemHolder(context, layoutId) {
    override fun setAdViewConvert(baseViewHolder: ViewHolder) {
        adView.setContentView(baseViewHolder.itemView)
        adView.setMediaViewContent(baseViewHolder.findView(R.id.fl_ad_media_container))
        adView.setIconView(baseViewHolder.findView(R.id.iv_ad_media_icon))
        adView.setTitleView(baseViewHolder.findView(R.id.tv_ad_title))
        adView.setTitleDescView(baseViewHolder.findView(R.id.tv_ad_title_desc))
        adView.setCallActionView(baseViewHolder.findView(R.id.btn_call_action))
        adView.setImageLoader(GlideImageLoader())
    }
}
