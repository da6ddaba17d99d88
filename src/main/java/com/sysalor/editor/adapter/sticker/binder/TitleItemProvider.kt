/*
 * Binds section header rows of view type 2, showing the item's title in the title text view.
 */
package com.sysalor.editor.adapter.sticker.binder

import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.bean.sticker.StickerImageItemBean

class TitleItemProvider : BaseItemProvider<StickerImageItemBean>() {
    override val layoutId: Int
        get() = R.layout.e_editor_rv_item_sticker_emoji_title

    /**
     * Type 2 keeps headers apart from the image rows, which use types 1 and 3 in this package.
     */
    override val itemViewType: Int
        get() = 2

    override fun convert(helper: BaseViewHolder, data: StickerImageItemBean) {
        helper.setText(R.id.tv_title, data.title)
    }
}
