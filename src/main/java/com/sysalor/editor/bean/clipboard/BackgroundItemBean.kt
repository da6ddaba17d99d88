/*
 * Holds one entry of a background picker list for a multi-type adapter: itemType chooses the row
 * kind from the companion constants, and materialDbBean carries the material for material rows but
 * may be null for others. Selection and corner state come from StatusEntity, and themeId groups
 * entries of one collection.
 */
package com.sysalor.editor.bean.clipboard

import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.StatusEntity
import com.sysalor.editor.bean.material.MaterialDbBean

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

/**
 * @param  materialDbBean 背景--素材数据库所需数据
 * @param  isSelect 是否选中
 * @param  cornerType 背景单项的圆角类型
 * @param  itemType 用于adpter显示的类型
 * @param  themeId 用于判断是否同一背景合集
 * @param  themePackageDescription 用于展示标题
 */

data class BackgroundItemBean(
        var materialDbBean: MaterialDbBean?,
        override var isSelect: Boolean,
        override var cornerType: CornerType,
        override val itemType: Int,
        var themeId: String = "",
        var themePackageDescription: String? = ""
) : StatusEntity, MultiItemEntity, Serializable {
    companion object {
        const val ITEM_TYPE_MORE = 1
        const val ITEM_TYPE_ADD_IMAGE = 2
        const val ITEM_TYPE_COLOR = 3
        const val ITEM_TYPE_LINE = 4
        const val ITEM_TYPE_MATERIAL = 5

        @JvmStatic
        fun LineItem(): BackgroundItemBean {
            // A divider row carries no material, starts unselected and rounds all corners.
            return BackgroundItemBean(null, false, CornerType.ALL, ITEM_TYPE_LINE)
        }
    }

}
