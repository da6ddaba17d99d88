/*
 * Holds one entry of a sticker image list: itemType takes one of the four constants below, and
 * materialLoadSealed, which may be null, holds the image source.
 */
package com.sysalor.editor.bean.sticker

import com.sysalor.common.bean.MaterialLoadSealed

import java.io.Serializable

data class StickerImageItemBean(
    var itemType: Int,
    var title: String = "",
    var themeId: String = "",
    var materialLoadSealed: MaterialLoadSealed?
) : Serializable {
    companion object {
        /**
         * Picture selected in Album
         */
        const val ITEM_TYPE_GALLERY = 0

        /**
         * An image given by URI, kept apart from album picks and online URLs.
         */
        const val ITEM_TYPE_URI_IMAGE = 1

        /**
         * title
         */
        const val ITEM_TYPE_TITLE = 2

        /**
         * image online
         */
        const val ITEM_TYPE_URL_IMAGE = 3
    }
}
