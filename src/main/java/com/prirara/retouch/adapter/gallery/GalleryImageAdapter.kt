/*
 * Lists gallery thumbnails with load-more support from LoadMoreModule; each row loads its image
 * from the item's uri and shows the zoom icon according to the adapter-wide showZoom flag.
 */
package com.prirara.retouch.adapter.gallery

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirara.retouch.bean.gallery.GalleryImage
import com.touchretouch.remove.photoretouch.retouch.R
import com.chad.library.adapter.base.module.LoadMoreModule

class GalleryImageAdapter(list: MutableList<GalleryImage>?, var showZoom: Boolean) :
    BaseQuickAdapter<GalleryImage, BaseViewHolder>(
        R.layout.rv_item_gallery_image,
        null
    ), LoadMoreModule {

    public override fun convert(holder: BaseViewHolder, item: GalleryImage) {
        // override(300, 300) makes Glide decode to a 300 by 300 target, keeping thumbnail memory
        // small whatever the source size.
        Glide
            .with(context)
            .load(item.uri)
            .override(300, 300)
            .into(holder.getView<ImageView>(R.id.iv_image))

        // showZoom is read on each bind, so after changing it the rows must be rebound for the
        // icon to follow.
        holder.setVisible(R.id.iv_zoom, showZoom)
    }
}
