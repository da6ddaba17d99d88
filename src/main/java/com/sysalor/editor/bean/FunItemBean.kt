/*
 * Describes one editor function button. itemType names the function, iconRes gives its drawable,
 * title holds an Int, isVipFun flags it and position stores its place.
 */
package com.sysalor.editor.bean

import androidx.annotation.DrawableRes
import java.io.Serializable

data class FunItemBean(
    var itemType: Int,
    @DrawableRes var iconRes: Int,
    var title: Int,
    var isVipFun: Boolean = false,
    var position: Int = 0
) : Serializable {
    /**
     * Main functions use 1 to 19, crop page items use 101 to 105 and face editing uses 106, so the
     * groups never share a value.
     */
    companion object {
        const val MAIN_ITEM_CROP = 1
        const val MAIN_ITEM_WORD = 2
        const val MAIN_ITEM_DOUBLE_EXPOSURE = 3
        const val MAIN_ITEM_STICKER = 4
        const val MAIN_ITEM_CUTOUT = 5
        const val MAIN_ITEM_FILTER = 6
        const val MAIN_ITEM_ADJUST = 7
        const val MAIN_ITEM_ADD = 8
        const val MAIN_ITEM_BLUR = 9
        const val MAIN_ITEM_CLIPBOARD = 10
        const val MAIN_ITEM_PHOTO_MASK = 11
        const val MAIN_ITEM_ATMOSPHERE = 12
        const val MAIN_ITEM_FRAME = 13
        const val MAIN_ITEM_REMOVE_BRUSH = 14
        const val MAIN_ITEM_BLEMISH = 15
        const val MAIN_ITEM_CLONE_STAMP = 16
        const val MAIN_ITEM_REPLACE_SKY = 17
        const val MAIN_ITEM_GRAFFITI = 18
        const val MAIN_ITEM_MOSAIC = 19


        // 裁剪页面的item
        const val ITEM_CROP_RATIO = 101
        const val ITEM_CROP_PERSPECTIVE = 102
        const val ITEM_CROP_HORIZONTAL_FLIP = 103
        const val ITEM_CROP_VERTICAL_FLIP = 104
        const val ITEM_CROP_ROTATION = 105


        // 人脸编辑
        const val ITEM_FACE_EFFECT = 106
    }

    /**
     * Hand-written, so new properties must be added here by hand to appear in logs.
     */
    override fun toString(): String {
        return "FunItemBean(" +
                "itemType=$itemType," +
                " iconRes=$iconRes," +
                " title=$title," +
                " isVipFun=$isVipFun, " +
                "position=$position" +
                ")"
    }
}
