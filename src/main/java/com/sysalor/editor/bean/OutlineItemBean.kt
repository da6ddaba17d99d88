/*
 * Holds one entry of a multi-type list of outline options, where itemType picks the row layout and
 * the companion factories fix each type's selection and corner defaults. The element resource id
 * also serves as the image source exposed through materialLoadSealed.
 */
package com.sysalor.editor.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.editor.interfaces.CornerType
import java.io.Serializable

/**
 * MultiItemEntity exposes itemType so a multi-type adapter can choose the row view; colors and
 * resource ids use 0 for unset.
 */
data class OutlineItemBean(
        override val itemType: Int,
        var isSelect: Boolean,
        var color: Int = 0,
        var previewResId: Int = 0,
        var elementResId: Int = 0,
        var defaultColor: Int = 0,
        var iconName: String = "",
        var cornerType: CornerType = CornerType.NONE
) : MultiItemEntity, Serializable {

    /**
     * Builds an unselected item with zeroed ids and colors, an empty icon name and
     * CornerType.NONE.
     */
    constructor(itemType: Int) : this(itemType, false, 0, 0, 0, 0, "")

    /**
     * The element picture (elementResId) to load; null when the item has none.
     */
    val materialLoadSealed: MaterialLoadSealed?
        get() = if (elementResId != 0) MaterialLoadSealed.ResMaterial(elementResId) else null

    companion object {

        /**
         * These codes are the itemType values; each factory below uses exactly one of them.
         */
        const val ITEM_LINE = 1
        const val ITEM_FILL = 2
        const val ITEM_NONE = 3

        /**
         * Produces the same field values as the one-argument constructor called with ITEM_LINE.
         */
        fun lineItem(): OutlineItemBean = OutlineItemBean(ITEM_LINE, false, 0, 0, 0, 0, "")

        /**
         * The only factory that starts selected, and it always sets CornerType.ALL.
         */
        fun noneItem(color: Int, previewResId: Int, elementResId: Int, defaultColor: Int, iconName: String = ""): OutlineItemBean = OutlineItemBean(ITEM_NONE, true, color, previewResId, elementResId, defaultColor, iconName, CornerType.ALL)

        /**
         * Starts unselected; cornerType has no default and follows the defaulted iconName, so
         * Kotlin callers that skip iconName must pass cornerType by name.
         */
        fun fillItem(color: Int, previewResId: Int, elementResId: Int, defaultColor: Int, iconName: String = "", cornerType: CornerType): OutlineItemBean = OutlineItemBean(ITEM_FILL, false, color, previewResId, elementResId, defaultColor, iconName, cornerType)
    }

}
