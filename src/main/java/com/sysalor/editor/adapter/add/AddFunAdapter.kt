/*
 * Lists AddFunBean items by name and icon, and keeps an isSelect flag on each item for single
 * selection.
 */
package com.sysalor.editor.adapter.add

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.bean.AddFunBean

class AddFunAdapter(
    layoutResId: Int,
    data: MutableList<AddFunBean>?,
) : BaseQuickAdapter<AddFunBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(holder: BaseViewHolder, item: AddFunBean) {
        holder.setText(R.id.tv_title, item.name)
        holder.setImageResource(R.id.iv_image, item.icon)
    }

    /**
     * Makes position the only selected item, refreshing only rows whose flag actually changed; a
     * position outside the list just clears every selection.
     */
    fun select(position: Int) {
        data.forEachIndexed { index, any ->
            if (index == position) {
                if (!any.isSelect) {
                    any.isSelect = true
                    notifyItemChanged(index)
                }
            } else {
                if (any.isSelect) {
                    any.isSelect = false
                    notifyItemChanged(index)
                }
            }
        }
    }

    /**
     * Clears the flag at position and refreshes that row even if it was already clear; other rows
     * are left alone.
     */
    fun unSelect(position: Int) {
        data.forEachIndexed { index, any ->
            if (index == position) {
                any.isSelect = false
                notifyItemChanged(index)
            }
        }
    }
}
