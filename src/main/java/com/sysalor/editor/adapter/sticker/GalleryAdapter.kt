/*
 * Shows sticker images with load-more support, loading each item's material image into iv_image
 * and marking gallery entries with a label.
 */
package com.sysalor.editor.adapter.sticker

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.bean.loadMaterial
import com.sysalor.editor.bean.sticker.StickerImageItemBean

import com.chad.library.adapter.base.module.LoadMoreModule
import com.bumptech.glide.RequestBuilder

/**
 * 通用 gallery adapter
 */
class GalleryAdapter(list: MutableList<StickerImageItemBean>? = null) : BaseQuickAdapter<StickerImageItemBean, BaseViewHolder>(R.layout.e_editor_rv_item_gallery_sticker,list), LoadMoreModule{
    override fun convert(holder: BaseViewHolder, item: StickerImageItemBean) {
        // Nothing is loaded when the item has no material source.
        item.materialLoadSealed?.let {
            val request: RequestBuilder<Drawable> = loadMaterial(context, it)
            // these format options are not applied to the request
            RequestOptions().format(DecodeFormat.PREFER_ARGB_8888)
            request.into(holder.getView<ImageView>(R.id.iv_image))
        }
        // The gallery label is visible only for rows whose itemType is 0; any other type hides it.
        holder.setVisible(R.id.tv_gallery, item.itemType == 0)
    }
}
