/*
 * Shows service materials as its parent adapter does, but loads thumbnails with a single
 * rounded-corner transformation. For rows whose itemType is 2, the first bean of the material
 * package decides whether a more badge is shown. The badge and icon of those rows are resized so
 * they stand apart from ordinary rows.
 */
package com.sysalor.editor.adapter.photomask

import android.graphics.Bitmap
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.Transformation
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.editor.R
import com.sysalor.editor.adapter.material.ServiceMaterialAdapter
import com.sysalor.editor.adapter.viewholder.dimenToInt
import com.sysalor.editor.adapter.viewholder.getRoundedCorners
import com.sysalor.editor.bean.MaterialDataItemBean

/**
 * @Description: 图片多了角标
 */
class PhotoMaskShapeAdapter(list: MutableList<MaterialDataItemBean>, layoutResId: Int) :
    ServiceMaterialAdapter(list, layoutResId) {

    override fun glideTransform(radius: Float, cornerType: CornerType): Array<Transformation<Bitmap>> {
        return arrayOf(getRoundedCorners(radius, cornerType))
    }

    override fun convert(holder: BaseViewHolder, item: MaterialDataItemBean) {
        super.convert(holder, item)

        if (item.itemType == 2) {
            item.materialPackageBean?.materialBeans?.let {
                // Only the first bean of the package is used, so the list must hold at least one
                // entry; a null first entry skips the badge and the resize.
                val bean = it[0]
                if (bean != null) {
                    // The badge is visible only while that first bean is selected, and its image
                    // is set to the more icon each time the row is bound.
                    holder.setVisible(R.id.iv_select, bean.isSelect)
                    holder.setImageResource(R.id.iv_select, R.drawable.e_editor_ic_item_more)
                    val ivSelect = holder.getView<View>(R.id.iv_select)
                    val ivSelectLayoutParams =
                        ivSelect.layoutParams as ConstraintLayout.LayoutParams
                    ivSelectLayoutParams.width = R.dimen.x84.dimenToInt(context)
                    ivSelectLayoutParams.height = R.dimen.x84.dimenToInt(context)
                    // Writing the params back makes the view lay out again at the new square x84
                    // by x84 size.
                    ivSelect.layoutParams = ivSelectLayoutParams
                    val iv = holder.getView<View>(R.id.iv_icon)
                    val layoutParams = iv.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.width = R.dimen.x189.dimenToInt(context)
                    // Width is fixed and height follows the ratio: if x189 resolves to 188 px, the
                    // icon is 170 px tall.
                    layoutParams.dimensionRatio = "188:170"
                    iv.layoutParams = layoutParams
                }
            }
        }
    }
}
