/*
 * Describes a ratio-based crop option whose itemType picks the row layout, either a crop entry or
 * a separator line, with the ratio computed once at construction. Callers read the ratio through
 * getAspectRatio; when autoRotate is true and the item allows rotation, each call swaps width and
 * height, recomputes the ratio and rewrites the title.
 */
package com.sysalor.editor.bean

import android.graphics.Color
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.StatusEntity
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class CropRatioBean(
    var cropType: Int? = null, // 0:自由 1:固定
    var width: Int = 0,
    var height: Int = 0,
    var title: String? = "",
    var titleBgColor: Int = Color.WHITE,
    var normalIconResId: Int? = null,
    var selectIconResId: Int? = null,
    override var isSelect: Boolean = false,
    override var cornerType: CornerType = CornerType.NONE,
    override var itemType: Int,
    var canRotate: Boolean = false
) : StatusEntity, MultiItemEntity, Serializable {

    private var aspectRatio = 1f

    init {
        // Example: width 16 and height 9 give about 1.778.
        aspectRatio = width.toFloat() / height.toFloat()
    }

    private fun toggleAspectRatio() {
        val originWidth = width
        width = height
        height = originWidth
        aspectRatio = width.toFloat() / height.toFloat()
    }

    /**
     * The swap is stored, so a 16:9 item called with autoRotate true returns 0.5625 with title
     * "9:16", and a second such call returns 1.778 again.
     */
    fun getAspectRatio(autoRotate: Boolean): Float {
        if (autoRotate) {
            if (canRotate) {
                toggleAspectRatio()
                setTitle()
            }
        }
        return aspectRatio
    }

    private fun setTitle() {
        if (canRotate) {
            title = "$width:$height"
        }
    }

    companion object {
        // 自由
        const val CROP_TYPE_FREE = 0

        // 固定
        const val CROP_TYPE_FIXED = 1

        // 无
        const val CROP_TYPE_NONE = 2

        // 固定
        const val CROP_TYPE_FIXED_2 = 3

        //Item type
        const val ITEM_TYPE_CROP = 10
        const val ITEM_TYPE_LINE = 11

        fun LineItem(): CropRatioBean {
            return CropRatioBean(itemType = ITEM_TYPE_LINE)
        }
    }
}
