/*
 * Describes one row of a multi-type sticker list, where itemType, exposed through MultiItemEntity,
 * picks the row kind and materialDbBean may be null.
 */
package com.sysalor.editor.bean.sticker

import com.sysalor.editor.bean.material.MaterialDbBean

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

data class StickerItemBean(
    override val itemType: Int,
    var materialDbBean: MaterialDbBean?
) : Serializable, MultiItemEntity {
    companion object {
        const val ITEM_LINE = 1

        const val ITEM_STICKER = 2

        const val ITEM_MATERIAL_CENTER = 3

        /**
         * Builds an ITEM_LINE row, which carries no material.
         */
        fun LineItem(): StickerItemBean {
            return StickerItemBean(ITEM_LINE, null)
        }
    }
}
