/*
 * Extends the material list row: after the base binding it reuses iv_select to show a "more" icon
 * on selected packages, except in the smart atmosphere category, where that view stays hidden.
 */
package com.sysalor.editor.adapter.atmosphere

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.material.ServiceMaterialAdapter
import com.sysalor.editor.adapter.viewholder.dimenToInt
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.material.util.MaterialCategory

class AtmosphereMaterialAdapter(data: MutableList<MaterialDataItemBean>, layoutResId: Int) :
    ServiceMaterialAdapter(data, layoutResId) {


    override fun convert(holder: BaseViewHolder, item: MaterialDataItemBean) {
        // The base binding runs first so the changes below override whatever it set on iv_select.
        super.convert(holder, item)
        // With no package bean, the row keeps the base binding unchanged.
        item.materialPackageBean?.let {
            if (it.categoryId == MaterialCategory.SMART_ATMOSPHERE.categoryid) {
                holder.setVisible(R.id.iv_select, false)
            } else {
                // Visible only when the package's first material is selected; a null material list
                // counts as unselected.
                holder.setVisible(
                    R.id.iv_select,
                    it.materialBeans?.get(0)?.isSelect ?: false
                )
                holder.setImageResource(R.id.iv_select, R.drawable.e_editor_ic_item_more)
                (holder.getView<View>(R.id.iv_select).layoutParams as ConstraintLayout.LayoutParams).let { layoutParams ->
                    layoutParams.width = R.dimen.x84.dimenToInt(context)
                    layoutParams.height = R.dimen.x84.dimenToInt(context)
                    holder.getView<View>(R.id.iv_select).layoutParams = layoutParams
                }
            }
        }
    }


}
