/*
 * Shows service materials as its parent adapter does, with a single rounded-corner thumbnail
 * transformation. When a row's itemType is 2 and its package holds a first bean, the icon is
 * widened to x189 and kept at a fixed 188:170 shape.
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

class ShapeMaterialAdapter(list: MutableList<MaterialDataItemBean>, layoutResId: Int) :
    ServiceMaterialAdapter(list, layoutResId) {

    override fun glideTransform(radius: Float, cornerType: CornerType): Array<Transformation<Bitmap>> {
        return arrayOf(getRoundedCorners(radius, cornerType))
    }

    override fun convert(holder: BaseViewHolder, item: MaterialDataItemBean) {
        super.convert(holder, item)

        if (item.itemType == 2) {
            item.materialPackageBean?.materialBeans?.let {
                // An empty materialBeans list or a null first element is skipped.
                if (it.isNotEmpty() && it[0] != null) {
                    val iv = holder.getView<View>(R.id.iv_icon)
                    // The cast requires iv_icon's parent to be a ConstraintLayout, the only layout
                    // that uses dimensionRatio.
                    val layoutParams = iv.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.width = R.dimen.x189.dimenToInt(context)
                    layoutParams.dimensionRatio = "188:170"
                    // Assigning the params back requests a new layout so the width and ratio take
                    // effect.
                    iv.layoutParams = layoutParams
                }
            }
        }
    }
}
