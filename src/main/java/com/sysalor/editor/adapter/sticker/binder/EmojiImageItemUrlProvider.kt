/*
 * Binds emoji rows of view type 3 with the same layout and loading as the type 1 provider. Only
 * the view type differs.
 */
package com.sysalor.editor.adapter.sticker.binder

import android.widget.ImageView
import com.bumptech.glide.load.DecodeFormat
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.bean.loadMaterial
import com.sysalor.editor.bean.sticker.StickerImageItemBean

class EmojiImageItemUrlProvider : BaseItemProvider<StickerImageItemBean>() {
    override val layoutId: Int
        get() = R.layout.e_editor_rv_item_sticker_emoji_item

    override val itemViewType: Int
        get() = 3

    override fun convert(helper: BaseViewHolder, data: StickerImageItemBean) {
        // Items without material skip loading.
        data.materialLoadSealed?.let {
            // Decoding prefers ARGB_8888 to keep full alpha.
            loadMaterial(context, it)
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(helper.getView<ImageView>(R.id.iv_icon))
        }
    }
}
