/*
 * Ad holder for the editor banner layout. In setAdViewConvert it binds the layout's title,
 * description, image and media container views onto the inherited adView, and uses Glide to load
 * images.
 */
package com.sysalor.editor.adapter.ad

import android.content.Context
import android.view.ViewGroup
import com.sysalor.editor.R
import com.sysalor.material.adapter.GlideImageLoader
import app.ad.holder.AdItemHolder
import app.ad.holder.ViewHolder

class EditorBannerAdAdapter(
    context: Context,
) :
    AdItemHolder(context, R.layout.e_editor_activity_banner_ad_layout) {

    override fun setAdViewConvert(baseViewHolder: ViewHolder) {
        adView.contentView = baseViewHolder.itemView
        adView.titleView = baseViewHolder.findView(R.id.tv_ad_title)
        adView.titleDescView = baseViewHolder.findView(R.id.tv_ad_desc)
        adView.contentImage = baseViewHolder.findView(R.id.iv_media)
        // The cast throws if ll_media is not a ViewGroup in the layout.
        adView.mediaViewContent = baseViewHolder.findView(R.id.ll_media) as ViewGroup
        adView.imageLoader = GlideImageLoader()
    }
}
