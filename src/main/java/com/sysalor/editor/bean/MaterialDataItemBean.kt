/*
 * Wraps a material package as a list row for a multi-type adapter and reports a group name from
 * the package description.
 */
package com.sysalor.editor.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.sysalor.common.interfaces.QuickArtGroupName
import com.sysalor.editor.bean.material.MaterialPackageBean
import java.io.Serializable

data class MaterialDataItemBean(
    override val itemType: Int,
    var materialPackageBean: MaterialPackageBean? = null,
    var isDownloading: Boolean
) : Serializable, MultiItemEntity, QuickArtGroupName {
    companion object {
        /**
         * Uses the literal type 1, the same value the other beans name ITEM_LINE.
         */
        fun LineItem() = MaterialDataItemBean(
            itemType = 1,
            materialPackageBean = null,
            isDownloading = false
        )
    }

    /**
     * Returns an empty string when there is no package or its description is null; the return
     * inside apply exits groupName itself.
     */
    override fun groupName(): String {
        materialPackageBean?.apply {
            return this.themePackageDescription ?: ""
        }
        return ""
    }

    override fun toString(): String {
        return "MaterialDataItemBean(itemType=$itemType," +
                " materialPackageBean=$materialPackageBean, " +
                "isDownloading=$isDownloading)"
    }
}
