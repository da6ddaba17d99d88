/*
 * Holds one crop option for a multi-type list, where cropType doubles as the item type so each
 * kind of option, including the separator line, can use its own layout; it is Serializable so it
 * can be passed whole.
 */
package com.sysalor.editor.bean

import android.graphics.Color
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * 裁剪item项
 */
data class CropBean(
    // 裁剪项的类型,例如：原始、自由、固定尺寸、固定比例
    var cropType: Int = TYPE_ORIGIN,

    var titleName: String = "",
    //裁剪的宽度
    var width: Float = 0f,
    //裁剪的高度
    var height: Float = 0f,
    //是否已选中
    var isSelect: Boolean = false,
    //右上角的icon
    var icon: MaterialLoadSealed? = null,
    //右上角的标签的类型
    var cornerType: CornerType = CornerType.NONE,
    //标题的背景颜色
    var titleBgColor: Int = Color.WHITE,
    var canScale: Boolean = false
) : MultiItemEntity, Serializable {

    override val itemType: Int
        get() = cropType

    companion object {
        // 自由
        const val TYPE_FREE = 1

        // 固定尺寸
        const val TYPE_FIXED = 2

        // 线
        const val TYPE_LINE = 3

        // 原始大小
        const val TYPE_ORIGIN = 0

        // 固定比例
        const val TYPE_SIZE = 4

        /**
         * Builds a separator entry; every other field keeps its default, so width and height stay
         * 0.
         */
        fun lineItem(): CropBean {
            return CropBean(cropType = TYPE_LINE)
        }
    }
}
