package com.sysalor.editor.adapter.sticker

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.load.DecodeFormat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.bean.loadMaterial
import com.sysalor.editor.bean.sticker.StickerImageItemBean

import g.a.a.a.a.a.g_2
import g.e.a.f

/**
 * 通用 gallery adapter
 */
class GalleryAdapter(list: MutableList<StickerImageItemBean>) : BaseQuickAdapter<StickerImageItemBean, BaseViewHolder>(R.layout.e_editor_rv_item_gallery_sticker,list), g_2{
    override fun convert(holder: BaseViewHolder, item: StickerImageItemBean) {
        item.materialLoadSealed?.let {
            // An item without a material keeps whatever image the recycled view last held.
            val request: f<Drawable> = context.loadMaterial(it)
            // these format options are not applied to the request
            g.e.a.p.f().f(DecodeFormat.PREFER_ARGB_8888)
            request.C(holder.getView<ImageView>(R.id.iv_image))
        }
        // The gallery label is shown only for items of type 0. All other types hide it.
        holder.setVisible(R.id.tv_gallery, item.itemType == 0)
    }
}
