/*
 * Describes one entry of a multi-type list; itemType, exposed through MultiItemEntity, picks its
 * layout, while select and isSelectMode carry per-entry selection state.
 */
package com.prirara.retouch.bean.home

import com.sysalor.common.bean.MaterialLoadSealed
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class ProjectDraftBean(
    var path: String,
    var previewImage: MaterialLoadSealed?,
    var sourceImage: String,
    var select: Boolean = false,
    override val itemType: Int,
    var isSelectMode: Boolean = false,
    var lastModified: Long
) : MultiItemEntity, Serializable {

    companion object {
        /**
         * Values for itemType; any other value matches neither constant.
         */
        const val ITEM_ADD_PHOTOS = 1
        const val ITEM_PROJECT_DRAFT = 2
    }
}
