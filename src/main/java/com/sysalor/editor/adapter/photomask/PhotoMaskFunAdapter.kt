/*
 * Binds mask function entries, each with a title and icon, and keeps selection in each bean's
 * isSelect flag. select passes callbacks to a shared select helper that marks the new item,
 * rebinds it and clears any other selected item. The unselect methods clear flags and request
 * redraws, and setColor tints the first entry.
 */
package com.sysalor.editor.adapter.photomask

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.select
import com.sysalor.editor.bean.PhotoMaskFunBean

/**
 * @Description: 图片蒙板功能图标adapter
 */
class PhotoMaskFunAdapter(layoutResId: Int, list: MutableList<PhotoMaskFunBean>) :
    BaseQuickAdapter<PhotoMaskFunBean, BaseViewHolder>(layoutResId, list) {
    override fun convert(holder: BaseViewHolder, item: PhotoMaskFunBean) {
        holder.setText(R.id.tv_title, item.name)
        val iv = holder.getView<AppCompatImageView>(R.id.iv_image)
        holder.setImageResource(
            R.id.iv_image,
            item.icon
        )
        // Recycled views keep their old filter, so every icon other than the color circle has its
        // filter cleared.
        if(item.icon == R.drawable.e_ic_circle_color){
            (iv).setColorFilter(item.color)
        }else{
            (iv).clearColorFilter()
        }
        // Only the first row can show a selected title; a selected item at any other position
        // keeps a plain title.
        holder.getView<AppCompatTextView>(R.id.tv_title).isSelected = item.isSelect && holder.adapterPosition == 0
    }

    fun select(position: Int, recyclerView: RecyclerView){
        select(recyclerView,
            position,
            { it.isSelect = true},
            { it, viewHolder -> convert(viewHolder, it) },
            { it, pos, viewHolder ->
                if (it.isSelect) {
                    it.isSelect = false
                    // A null holder means the row is not on screen, so it is refreshed through
                    // notifyItemChanged instead of being rebound directly.
                    if (viewHolder != null) {
                        convert(viewHolder, it)
                    } else {
                        notifyItemChanged(pos)
                    }
                }
            }

        )
    }

    fun unSelectAll() {
        data.forEachIndexed { index, photoMaskFunBean ->
            photoMaskFunBean.isSelect = false
            notifyItemChanged(index)
        }
    }

    fun unSelect(position_: Int) {
        data.forEachIndexed { index, photoMaskFunBean ->
            if(index == position_){
                photoMaskFunBean.isSelect = false
                notifyItemChanged(index)
            }
        }
    }

    /**
     * The list must not be empty; the first entry holds the chosen color that convert applies as
     * the color circle's filter.
     */
    fun setColor(color: Int) {
        data[0].color = color
        notifyItemChanged(0)
    }
}
