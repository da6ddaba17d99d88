/*
 * Models one row of a multi-type list, which is a divider line, a material or a material source,
 * chosen by type and reported to the adapter through itemType. Each row also carries its material
 * package, three material load states, download and existence flags, selection, corner style and
 * theme labels, and it is Serializable.
 */
package com.sysalor.editor.replacesky.bean

import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.material.bean.db.MaterialPackageBean

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

data class ReplaceSkyBean(
    var materialPackageBean: MaterialPackageBean? = null,

    /** VIP状态 */
    var adLock: Int = 0,

    /** 主题图标描述名称 */
    var themeDescriptionName: String = "",

    /** 主题包名称 */
    var themePackageDescriptionName: String = "",

    /** 主题图标素材加载 */
    var iconMaterialLoadSealed: MaterialLoadSealed? = null,

    var picMaterialLoadSealed: MaterialLoadSealed? = null,

    var fgMaterialLoadSealed: MaterialLoadSealed? = null,

    /** 图标下载中 */
    var isDownloading: Boolean = false,

    /** 素材已经存在 */
    var isExists: Boolean = false,

    /** item类型 */
    var type: Int = ITEM_LINE,
    var cornerType: CornerType = CornerType.NONE,
    var select: Boolean = false,
    var titleBgColor: Int = -1,
    var id: String = "",
    var themeId: String = "",
    var categoryId: Int = 0,
    var themeTitle: String = "",
    var showPoints: Boolean = true,
) : MultiItemEntity, Serializable {

    /**
     * Because type already defaults to ITEM_LINE, LineItem() yields the same row as a bare
     * constructor call.
     */
    companion object {
        /** 线类型 */
        const val ITEM_LINE = 1

        /** 素材类型 */
        const val ITEM_MATERIAL = 2

        /** 素材源类型 */
        const val ITEM_SOURCE = 3

        /*** 线数据 */
        fun LineItem() = ReplaceSkyBean(type = ITEM_LINE)
    }

    /**
     * Read on every access, so reassigning type changes the view type the adapter uses for this
     * row.
     */
    override val itemType: Int get() = type

    /**
     * VIP素材
     */
    public fun isVipMaterial() = adLock == 1 || adLock == 2
}
