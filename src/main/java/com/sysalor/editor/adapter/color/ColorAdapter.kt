/*
 * Binds ColorBean items into color swatch rows and tracks which row is selected, either through
 * the shared select helper with a RecyclerView or by walking the whole list. Both select paths
 * then decide whether the first item stays in the list, based on its isAdded flag.
 */
package com.sysalor.editor.adapter.color

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.select
import com.sysalor.editor.bean.ColorBean

class ColorAdapter(layoutResId: Int, list: MutableList<ColorBean>?) : BaseQuickAdapter<ColorBean, BaseViewHolder>(layoutResId, list) {

    override fun convert(helper: BaseViewHolder, item: ColorBean) {
        // Tints the swatch image with the item's color value.
        helper.getView<AppCompatImageView>(R.id.v_color).setColorFilter(item.color)

        // The selection ring shows only for a selected item, while the add icon and red dot are
        // hidden once the item is marked added, so an unadded first item shows both.
        helper.setGone(R.id.v_select, !item.isSelected)
        helper.setGone(R.id.iv_add, item.isAdded)
        helper.setGone(R.id.iv_red_dot, item.isAdded)
    }

    fun select(recyclerView: RecyclerView, position: Int) {
        // The three lambdas mark the target selected and rebind it, then for each other selected
        // item clear its flag and rebind its visible holder directly, or request notifyItemChanged
        // when no holder is given.
        select(recyclerView, position, { it.isSelected = true },
                { bean, helper -> convert(helper, bean) },
                { bean, otherPos, helper -> if (bean.isSelected) {
                    bean.isSelected = false
                    if (helper != null) convert(helper, bean) else notifyItemChanged(otherPos)
                } })

        // Choosing item 0 marks it added; choosing any other item while item 0 is still unadded
        // removes item 0 from the list.
        if (position == 0) {
            data[0].isAdded = true
        } else {
            if (!data[0].isAdded) {
                removeAt(0)
            }
        }
    }

    fun unSelectAll() {
        data.forEachIndexed { index, colorBean ->
            if (colorBean.isSelected) {
                colorBean.isSelected = false
                notifyItemChanged(index)
            }
        }
    }

    /**
     * This is the same selection rule without a RecyclerView: only rows whose flag differs from
     * the wanted state are flipped and notified, so moving from 2 to 4 notifies just rows 2 and 4.
     */
    fun select(position: Int) {
        data.forEachIndexed { index, colorBean ->
            if (index == position) {
                if (!colorBean.isSelected) {
                    colorBean.isSelected = true
                    notifyItemChanged(index)
                }
            } else {
                if (colorBean.isSelected) {
                    colorBean.isSelected = false
                    notifyItemChanged(index)
                }
            }
        }

        if (position == 0) {
            data[0].isAdded = true
        } else {
            if (!data[0].isAdded) {
                removeAt(0)
            }
        }
    }
}
