/*
 * Binds emoji image rows of view type 1 in a multi-type list by loading the item's material into
 * the icon view.
 */
package com.sysalor.editor.adapter.sticker.binder

import android.widget.ImageView
import com.bumptech.glide.load.DecodeFormat
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.bean.loadMaterial
import com.sysalor.editor.bean.sticker.StickerImageItemBean

class EmojiImageItemProvider : BaseItemProvider<StickerImageItemBean>() {
    override val layoutId: Int
        get() = R.layout.e_editor_rv_item_sticker_emoji_item

    override val itemViewType: Int
        get() = 1

    override fun convert(helper: BaseViewHolder, data: StickerImageItemBean) {
        // Items without material are not loaded.
        data.materialLoadSealed?.let {
            // ARGB_8888 is preferred so that transparent emoji edges keep full alpha.
            loadMaterial(context, it)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(helper.getView<ImageView>(R.id.iv_icon))
        }
    }
}
