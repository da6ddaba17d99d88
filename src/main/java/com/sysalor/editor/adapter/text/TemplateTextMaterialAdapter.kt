/*
 * Lists template text materials as one large rounded image per row, with paging support from
 * LoadMoreModule. Each row reads its image and selection flag from the first bean of its
 * materialPackageBean, and the flag drives the selected state of cl_template_text. resetAllSelect
 * clears every flag and rebinds all rows. singleSelect routes a tap through the shared select
 * helper.
 */
package com.sysalor.editor.adapter.text

import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.select
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.loadMaterial
import com.chad.library.adapter.base.module.LoadMoreModule
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class TemplateTextMaterialAdapter(data: MutableList<MaterialDataItemBean>? = null) :
    BaseQuickAdapter<MaterialDataItemBean, BaseViewHolder>(R.layout.e_rv_item_layout_template_text_material, data),
    LoadMoreModule {

    /**
     * Each get(0) requires materialBeans to be null or non-empty; an empty list throws, because
     * the safe calls only guard against null.
     */
    fun resetAllSelect() {
        data.forEachIndexed { _, item ->
            item.materialPackageBean
                ?.materialBeans
                ?.get(0)
                ?.isSelect = false
        }
        // Every flag may have changed, so all rows are rebound.
        notifyDataSetChanged()
    }


    public override fun convert(holder: BaseViewHolder, item: MaterialDataItemBean) {
        // The views are toggled before the data check, so a row without a package still shows the
        // big-icon layout, with no image.
        holder.setVisible(R.id.tv_title, false)
            .setVisible(R.id.iv_icon, false)
            .setVisible(R.id.iv_big_icon, true)

        item.materialPackageBean?.materialBeans?.get(0)?.apply {
            materialLoadSealed?.let {
                // The image gets all four corners rounded by the x26 dimension, with no margin.
                loadMaterial(context, it)
                    .transform(
                        RoundedCornersTransformation(
                            context.getResources().getDimension(R.dimen.x26).toInt(),
                            0,
                        ),
                    )
                    .into(holder.getView<ImageView>(R.id.iv_big_icon))
            }
            holder.getView<ConstraintLayout>(R.id.cl_template_text).isSelected = isSelect
            // The tag view is always hidden for these rows.
            holder.setGone(R.id.iv_material_tag, true)
        }
    }

    /**
     * Mirrors FontAdapter.select, but keeps the flag on the first material bean of each package
     * instead of on a materialDbBean.
     */
    fun singleSelect(position: Int, recyclerView: RecyclerView) {
        select(recyclerView, position,
            {
                it.materialPackageBean?.materialBeans?.get(0)?.isSelect = true
            },
            { item, holder ->
                convert(holder, item)
            },
            { item, index, holder ->
                val select = item.materialPackageBean?.materialBeans?.get(0)
                // Only a row whose first bean is flagged gets cleared and refreshed, in place when
                // a holder exists or by index otherwise.
                if (select != null && select.isSelect) {
                    select.isSelect = false
                    if (holder != null) {
                        convert(holder, item)
                    } else {
                        notifyItemChanged(index)
                    }
                }
            })
    }



}
