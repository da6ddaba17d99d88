/*
 * Describes one entry of a crop-ratio list: either a crop option with size, title, icons and
 * selection state, or a divider made by lineItem. The width-to-height ratio is cached when the
 * object is built and is refreshed only when getAspectRatio swaps the sides of a rotatable option.
 */
package com.sysalor.editor.bean

import android.graphics.Color
import androidx.annotation.DrawableRes
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.StatusEntity
import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

data class RatioBean(
    var cropType: Int? = null,// 裁剪类型，自由或按比例裁剪
    var width: Int = 0,      // 宽
    var height: Int = 0,     // 高
    var title: String? = "",  // 标题
    var titleBgColor: Int = Color.WHITE,   // 标题背景色
    @DrawableRes
    var normalIconResId: Int? = null, // 未选中icon
    @DrawableRes
    var selectIconResId: Int? = null, // 选中icon
    override var isSelect: Boolean = false, // 是否选中
    override var cornerType: CornerType = CornerType.NONE, // 角标类型
    override var itemType: Int,  // item类型：正常数据或分割线
    var canRotate: Boolean = false // 是否可以旋转
) : Serializable, MultiItemEntity, StatusEntity {
    companion object {

        const val CROP_TYPE_FREE = 0   // 自由模式
        const val CROP_TYPE_FIXED = 1  // 按比例裁剪

        const val ITEM_TYPE_CROP = 10  // 正常item
        const val ITEM_TYPE_LINE = 11  // 分割线item

        fun lineItem(): RatioBean {
            return RatioBean(itemType = ITEM_TYPE_LINE)
        }
    }

    /**
     * 比例
     */
    private var aspectRatio: Float = 1f


    /**
     * Computed once from the constructor values. For lineItem both sides are 0, so 0f/0 gives NaN.
     * Later direct writes to width or height do not update it.
     */
    init {
        aspectRatio = width.toFloat()/height
    }

    /**
     * 切换宽高，并重设比例
     */
    private fun toggleAspectRatio() {
        val temp = width
        width = height
        height = temp

        // For example, 16x9 becomes 9x16, so the ratio becomes 9/16 = 0.5625.
        aspectRatio = width.toFloat() / height
    }

    /**
     * 获取比例
     * @param toggleTitle 是否置换title
     */
    fun getAspectRatio(toggleTitle: Boolean): Float {
        // Each true call on a rotatable option flips the orientation again, so two calls restore
        // the original ratio and title. A false call only returns the cached value.
        if (toggleTitle && canRotate) {
            toggleAspectRatio()
            setTitle()
        }
        return aspectRatio
    }

    /**
     * 自定义可置换比例的名称
     */
    private fun setTitle(){
        run {
            if (canRotate){
                // This overwrites any earlier title, so after a swap it reads, for example,
                // "9:16".
                title = "$width:$height"
            }
        }
    }
}
