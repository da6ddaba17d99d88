/*
 * Shows gallery images in a pager, one page per item, each loaded by Glide from the item's uri.
 */
package com.prirara.retouch.adapter.gallery

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirara.retouch.bean.gallery.GalleryImage
import com.touchretouch.remove.photoretouch.retouch.R
import app.module.main.image.transform.BlurTransformation

class GalleryDetailImageViewPagerAdapter(list: MutableList<GalleryImage>?) :
    BaseQuickAdapter<GalleryImage, BaseViewHolder>(R.layout.rv_item_gallery_detail_image, null) {
    public override fun convert(holder: BaseViewHolder, item: GalleryImage) {
        // Glide ties the request to the adapter's context and applies BlurTransformation with 20f,
        // so every page is drawn blurred, sized to the target image view since no override is
        // given.
        Glide
            .with(context)
            .load(item.uri)
            .transform(BlurTransformation(context, 20f))
            .into(holder.getView<ImageView>(R.id.iv_image))
    }
}
