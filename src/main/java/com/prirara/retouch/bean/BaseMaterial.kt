package com.prirara.retouch.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.editor.bean.material.MaterialPackageBean

/**
 * A tile of an official material list: its thumbnail, corner shape, package and download state.
 * itemType 2 is a material tile; other types are drawn with margins only.
 */
abstract class BaseMaterial : MultiItemEntity {
    /** Thumbnail shown in the list; null loads nothing. */
    var iconMaterialLoadSealed: MaterialLoadSealed? = null

    /** Which corners of the tile are rounded; null keeps them square. */
    var cornerType: CornerType? = null

    var materialPackageBean: MaterialPackageBean? = null

    var isSelected: Boolean = false

    var isDownloading: Boolean = false

    /** The material is already on the device. */
    var exist: Boolean = false

    /** Download progress, 0..100. */
    var progress: Int = 0
}
