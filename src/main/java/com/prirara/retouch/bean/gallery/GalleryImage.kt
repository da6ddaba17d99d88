package com.prirara.retouch.bean.gallery

import android.net.Uri
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * Only uri has no default and must always be passed; itemType, required by MultiItemEntity, defaults to
 * ITEM_TYPE_IMAGE.
 */
data class GalleryImage(var uri: Uri?,
                        var date: Long = 0,
                        var type: String = "",
                        var name: String = "",
                        var width: Int = 0,
                        var height: Int = 0,
                        var path: String = "",
                        var size: Long = 0,
                        var folder:String="",
                        override var itemType: Int = ITEM_TYPE_IMAGE) : Serializable,
    MultiItemEntity {
    companion object {
        /**
         * Value 1 marks an image item.
         */
        const val ITEM_TYPE_IMAGE = 1
    }
}
