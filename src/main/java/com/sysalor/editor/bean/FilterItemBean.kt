/*
 * Models one row of a filter list for a multi-type adapter, where itemType chooses the row kind.
 * The companion builds the divider row, the material-center entry and the no-filter entry, each
 * with value 100. The last two fill a fresh MaterialDbBean from string and drawable resources of
 * the passed Context.
 */
package com.sysalor.editor.bean

import android.content.Context
import android.graphics.Bitmap
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.editor.R
import com.sysalor.editor.bean.material.MaterialDbBean
import java.io.Serializable

data class FilterItemBean(
    override val itemType: Int,
    var materialDbBean: MaterialDbBean?,
    var value: Int,
    var themeId: String = "",
    var themePackageDescription: String? = "",
    var filterIcon: Bitmap? = null
) : Serializable, MultiItemEntity {

    /**
     * Leaves materialDbBean null and value at 100, matching the factories; the other fields take
     * their defaults.
     */
    constructor(itemType: Int) : this(itemType, null, 100)

    companion object {
        // Row kinds; line, material-center and assets use the same numbers as the matching
        // constants in FontListItemBean.
        const val ITEM_LINE = 1
        const val ITEM_FILTER = 2
        const val ITEM_MATERIAL_CENTER = 3
        const val ITEM_ASSETS_FILTER = 4
        const val ITEM_MATERIAL_NONE = 5

        fun lineItem() = FilterItemBean(ITEM_LINE, null, 100)

        // Gets a fixed id and pic, a title color read from a string resource and a bundled
        // drawable icon.
        fun filterListItemBean(context: Context) = FilterItemBean(
            itemType = ITEM_MATERIAL_CENTER,
            materialDbBean = MaterialDbBean().apply {
                themeName = context.getString(R.string.e_more)
                materialLoadSealed = MaterialLoadSealed.ResMaterial(R.drawable.e_material_shop)
                titleBgColor = context.getString(R.string.e_app_accent_color)
                cornerType = CornerType.ALL
                id = "material_center"
                pic = "filter"
            },
            value = 100
        )

        // Starts selected and sets no id, so it keeps MaterialDbBean's default id.
        fun noneFilterListItemBean(context: Context) = FilterItemBean(
            itemType = ITEM_MATERIAL_NONE,
            materialDbBean = MaterialDbBean().apply {
                themeName = context.getString(R.string.e_f8)
                materialLoadSealed = MaterialLoadSealed.ResMaterial(R.drawable.e_filter_original_y)
                titleBgColor = "#FFFFFF"
                cornerType = CornerType.ALL
                isSelect = true
            },
            value = 100
        )
    }

    /**
     * Hand-written, so a new constructor property must be added here to show in the text.
     */
    override fun toString(): String {
        return "FilterItemBean(itemType=$itemType, materialDbBean=$materialDbBean, value=$value," +
                " themeId=$themeId, themePackageDescription=$themePackageDescription," +
                " filterIcon=$filterIcon)"
    }
}
