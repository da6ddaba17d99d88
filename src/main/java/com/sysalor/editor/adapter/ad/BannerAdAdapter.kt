/*
 * Binds a banner ad layout for the ad holder. setAdViewConvert points adView's fields at the
 * item's title, description, image and media views, and gives it a Glide-based image loader.
 */
package com.sysalor.editor.adapter.ad

import android.content.Context
import android.view.ViewGroup

import app.ad.holder.AdItemHolder
import app.ad.holder.ViewHolder
import com.sysalor.editor.R
import com.sysalor.material.adapter.GlideImageLoader

class BannerAdAdapter(context: Context) : AdItemHolder(context, R.layout.e_editor_activity_banner_ad_layout) {

    override fun setAdViewConvert(baseViewHolder: ViewHolder) {
        adView.run {
            contentView = baseViewHolder.itemView
            titleView = baseViewHolder.findView(R.id.tv_ad_title)
            titleDescView = baseViewHolder.findView(R.id.tv_ad_desc)
            contentImage = baseViewHolder.findView(R.id.iv_media)
            // The cast throws if ll_media is not a ViewGroup.
            mediaViewContent = baseViewHolder.findView(R.id.ll_media) as ViewGroup
            imageLoader = GlideImageLoader()
        }
    }
}
