/*
 * Mixes title rows and two kinds of emoji image rows in one load-more list, choosing the binder
 * for each row from that row's bean.
 */
package com.sysalor.editor.adapter.sticker

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.sysalor.editor.adapter.sticker.binder.EmojiImageItemProvider
import com.sysalor.editor.adapter.sticker.binder.EmojiImageItemUrlProvider
import com.sysalor.editor.adapter.sticker.binder.TitleItemProvider
import com.sysalor.editor.bean.sticker.StickerImageItemBean

import com.chad.library.adapter.base.module.LoadMoreModule

/**
 * emoji 通用 mix adapter
 */
class EmojiAdapter(
    list: MutableList<StickerImageItemBean>? = null
) : BaseProviderMultiAdapter<StickerImageItemBean>(list), LoadMoreModule {
    init {
        addItemProvider(TitleItemProvider())
        addItemProvider(EmojiImageItemProvider())
        addItemProvider(EmojiImageItemUrlProvider())
    }

    /**
     * The bean's itemType must equal the itemViewType of one of the three registered providers, or
     * no binder matches the row.
     */
    override fun getItemType(
        data: List<StickerImageItemBean>,
        position: Int,
    ): Int {
        return data[position].itemType
    }
}
