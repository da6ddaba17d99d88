package com.sysalor.editor.adapter.ad

import android.content.Context
import android.view.ViewGroup
import com.sysalor.editor.R
import com.sysalor.material.adapter.GlideImageLoader
import g.g.a.b.b.a
import g.g.a.b.b.b

class EditorBannerAdAdapter(
    context: Context,
) :
    a(context, R.layout.e_editor_activity_banner_ad_layout) {

    /**
     * Connects the layout's views to the ad view slots. ll_media must be a ViewGroup or the cast
     * throws.
     */
    override fun setAdViewConvert(baseViewHolder: b) {
        adView.contentView = baseViewHolder.b
        adView.titleView = baseViewHolder.a(R.id.tv_ad_title)
        adView.titleDescView = baseViewHolder.a(R.id.tv_ad_desc)
        adView.contentImage = baseViewHolder.a(R.id.iv_media)
        adView.mediaViewContent = baseViewHolder.a(R.id.ll_media) as ViewGroup
        adView.setImageLoader(GlideImageLoader())
    }
}
