/*
 * Models one row of a font list for a multi-type adapter. itemType selects the row kind, themeId
 * and materialDbBean tie the row to a package, and showIconSealed and typefaceSealed say where its
 * preview icon and typeface load from.
 */
package com.sysalor.editor.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.bean.TypefaceSealed
import com.sysalor.editor.bean.material.MaterialDbBean
import java.io.Serializable

data class FontListItemBean constructor(
    override val itemType: Int,
    /**
     * 主题包id
     */
    var themeId: String = "",
    var materialDbBean: MaterialDbBean?,

    var showIconSealed: MaterialLoadSealed? = null,
    var typefaceSealed: TypefaceSealed? = null
) : Serializable, MultiItemEntity {

    /**
     * Builds a bare row with an empty themeId and no material, icon or typeface.
     */
    constructor(itemType: Int) : this(itemType, "", null, null)

    companion object {
        const val ITEM_LINE = 1
        const val ITEM_FONT = 2
        const val ITEM_MATERIAL_CENTER = 3
        const val ITEM_ASSETS_FONT = 4

        // Named arguments are needed because materialDbBean has no default while themeId before it
        // does.
        fun lineItem() = FontListItemBean(itemType = ITEM_LINE, materialDbBean = null)
    }

    override fun toString(): String {
        return "FontListItemBean(itemType=$itemType, themeId=$themeId," +
                " materialDbBean=$materialDbBean, showIconSealed=$showIconSealed, typefaceSealed=$typefaceSealed)"
    }
}
