/*
 * Groups the materials of one theme package as an adapter item, with its own category and adLock
 * read by the 3D, HD and VIP checks.
 */
package com.sysalor.editor.bean.material

import com.chad.library.adapter.base.entity.MultiItemEntity

import java.io.Serializable

class MaterialPackageBean : Serializable, MultiItemEntity, Cloneable {
    var themeId = "" // 来自于接口数据的id
    var themePackageId = "" // 为了确保唯一性
    var themePackageTitle: String? = null
    var themePackageDescription: String? = null
    var themePackageMainPic: String? = null

    var categoryId: Int? = null
    var adLock = 0
    var materialBeans: List<MaterialDbBean>? = null

    var themeImage: String? = null // 素材小图集合

    override var itemType = 0
    var isDownload = false

    /**
     * Object.clone makes a shallow copy, so the clone shares the same materialBeans list.
     */
    public override fun clone(): MaterialPackageBean {
        return super.clone() as MaterialPackageBean
    }

}
