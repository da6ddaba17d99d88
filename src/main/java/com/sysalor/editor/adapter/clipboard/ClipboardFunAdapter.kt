/*
 * Binds clipboard function entries, each a title and an icon, into RecyclerView rows and tracks
 * the chosen entry through each bean's isSelect flag. convert sets edge margins by position and
 * copies isSelect onto the title and image views so their selected state follows the bean. The
 * selection methods change isSelect and then either rebind a holder directly through convert or
 * call notifyItemChanged when no holder is available.
 */
package com.sysalor.editor.adapter.clipboard

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.select as selectViewHolder
import com.sysalor.editor.bean.ClipboardFunBean

class ClipboardFunAdapter(
        layoutResId: Int,
        list: MutableList<ClipboardFunBean>?
) : BaseQuickAdapter<ClipboardFunBean, BaseViewHolder>(layoutResId, list) {

    public override fun convert(holder: BaseViewHolder, item: ClipboardFunBean) {
        // The cast assumes the row sits in a RecyclerView; the params are changed in place and
        // then reassigned below so the new margins are applied.
        val layoutParams = holder.itemView.layoutParams as RecyclerView.LayoutParams
        val margin = context.resources.getDimension(R.dimen.x33)
        // Recycled holders keep their old margins, so every branch sets both sides. Position 0 is
        // tested before the last position, so a one-item list gets only the start margin.
        when {
            holder.adapterPosition == 0 -> {
                layoutParams.marginStart = margin.toInt()
                layoutParams.marginEnd = 0
            }
            holder.adapterPosition == data.size - 1 -> {
                layoutParams.marginStart = 0
                layoutParams.marginEnd = margin.toInt()
            }
            else -> {
                layoutParams.marginStart = 0
                layoutParams.marginEnd = 0
            }
        }
        holder.itemView.layoutParams = layoutParams
        holder.setText(R.id.tv_title, item.name)
                .setImageResource(R.id.iv_image, item.icon)
        holder.getView<AppCompatTextView>(R.id.tv_title).isSelected = item.isSelect
        holder.getView<AppCompatImageView>(R.id.iv_image).isSelected = item.isSelect
    }

    fun select(recyclerView: RecyclerView, position: Int) {
        // The three lambdas mark the target bean, rebind a holder for it, and clear any other
        // selected bean, rebinding its holder when one is passed or notifying its index otherwise.
        selectViewHolder<ClipboardFunBean>(recyclerView,
                position,
                {
                    it.isSelect = true
                },
                { bean, viewHolder ->
                    convert(viewHolder, bean)
                },
                { selectedItem, index, selectedViewHolder ->
                    if (selectedItem.isSelect) {
                        selectedItem.isSelect = false
                        if (selectedViewHolder != null) {
                            convert(selectedViewHolder, selectedItem)
                        } else {
                            notifyItemChanged(index)
                        }
                    }
                }
        )
    }

    fun unSelect(position: Int) {
        // Only the bean at position is cleared and notified; a position outside the list changes
        // nothing.
        data.forEachIndexed { index, clipboardFunBean ->
            if (index == position) {
                clipboardFunBean.isSelect = false
                notifyItemChanged(index)
            }
        }
    }

    fun unSelectAll(recyclerView: RecyclerView) {
        // Position 0 is passed with a lambda that clears isSelect, so the first item ends up
        // cleared like the rest rather than selected.
        selectViewHolder<ClipboardFunBean>(recyclerView,
                0,
                {
                    it.isSelect = false
                },
                { bean, viewHolder ->
                    convert(viewHolder, bean)
                },
                { data, index, viewHolder ->
                    if (data.isSelect) {
                        data.isSelect = false
                        if (viewHolder != null) {
                            convert(viewHolder, data)
                        } else {
                            notifyItemChanged(index)
                        }
                    }
                }
        )
    }
}
