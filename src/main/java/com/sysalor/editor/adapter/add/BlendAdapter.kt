/*
 * Shows blend options as rounded thumbnails with a tinted title strip and a dark overlay marking
 * the selected one. convert sets edge-dependent margins, loads the preview bitmap with center-crop
 * and corners chosen by cornerType, then calls updateItemStatus. The select methods also call
 * updateItemStatus directly on visible holders. After a select call that changes the selection,
 * the chosen item is the only one flagged.
 */
package com.sysalor.editor.adapter.add

import android.graphics.PorterDuff
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.dimenToInt
import com.sysalor.editor.adapter.viewholder.getRoundedCorners
import com.sysalor.editor.adapter.viewholder.setBackgroundDrawable
import com.sysalor.editor.adapter.viewholder.setTextViewBackgroundDrawable
import com.sysalor.editor.bean.BlendBean
import com.sysalor.editor.extension.covertColor

class BlendAdapter(
    layoutResId: Int,
    data: List<BlendBean>?,
) : BaseQuickAdapter<BlendBean, BaseViewHolder>(layoutResId, data?.toMutableList()) {

    /**
     * This radius is shared by the thumbnail, the title background and the status overlay, so all
     * three keep matching corners.
     */
    private val cornerRadius = 20f

    override fun convert(holder: BaseViewHolder, item: BlendBean) {
        // This is the outer margin at the two ends of the list; the inner sides get 5 pixels each.
        val margin15dp = R.dimen.x60.dimenToInt(context)
        val itemView = holder.itemView
        // With a single item, this first branch wins, so that item's end margin is 5 rather than
        // the outer margin.
        if (holder.adapterPosition == 0) {
            itemView.layoutParams = (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                marginStart = margin15dp
                marginEnd = 5
            }
        } else if (holder.adapterPosition == data.size - 1) {
            itemView.layoutParams = (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                marginEnd = margin15dp
                marginStart = 5
            }
        } else {
            itemView.layoutParams = (itemView.layoutParams as RecyclerView.LayoutParams).apply {
                marginStart = 5
                marginEnd = 5
            }
        }

        val ivIcon = holder.getView<ImageView>(R.id.iv_icon)
        Glide.with(context)
            .load(item.preBitmap)
            .transform(CenterCrop(), getRoundedCorners(cornerRadius, item.cornerType))
            .into(ivIcon)

        holder.setText(R.id.tv_title, item.title)
        holder.setTextViewBackgroundDrawable(
            R.id.tv_title_bg,
            context.covertColor(R.color.e_color_9882EF),
            item.cornerType,
            cornerRadius
        )

        updateItemStatus(holder, item)
    }

    fun updateItemStatus(holder: BaseViewHolder, item: BlendBean) {
        // The overlay is visible only while the item is selected, and the title turns white over
        // it, black otherwise.
        holder.setGone(R.id.cl_status, !item.isSelect)
        holder.setTextColor(
            R.id.tv_title,
            context.covertColor(if (item.isSelect) R.color.e_white else R.color.e_black)
        )
        holder.setBackgroundDrawable(
            R.id.cl_status,
            context.covertColor(R.color.e_color_A6000000),
            item.cornerType,
            cornerRadius
        )
    }

    /**
     * Picks the first item whose xfermode equals the argument; if none matches, index 0 is
     * selected.
     */
    fun select(xfermode: PorterDuff.Mode?, recyclerView: RecyclerView) {
        var selectIndex = 0
        for (index in 0 until data.size) {
            if (data[index].xfermode == xfermode) {
                selectIndex = index
                break
            }
        }
        select(selectIndex, recyclerView)
    }

    /**
     * index must be in range, or data[index] throws; an item that is already selected returns
     * early and leaves the others untouched.
     */
    fun select(index: Int, recyclerView: RecyclerView) {
        val selectItem = data[index]
        if (selectItem.isSelect) {
            return
        }

        selectItem.isSelect = true
        // A visible holder is updated in place, so convert does not run again and the thumbnail is
        // not reloaded; off-screen rows fall back to notifyItemChanged.
        val holder =
            recyclerView.findViewHolderForLayoutPosition(index) as BaseViewHolder?
        if (holder != null) {
            updateItemStatus(holder, selectItem)
        } else {
            notifyItemChanged(index)
        }

        // Clears every other selected item, using the same in-place or notify choice for each.
        for (i in 0 until data.size) {
            if (i == index) {
                continue
            }

            val bean = data[i]
            if (bean.isSelect) {
                bean.isSelect = false
                val holder2 = recyclerView.findViewHolderForLayoutPosition(i) as BaseViewHolder?
                if (holder2 != null) {
                    updateItemStatus(holder2, bean)
                } else {
                    notifyItemChanged(i)
                }
            }
        }

    }
}
