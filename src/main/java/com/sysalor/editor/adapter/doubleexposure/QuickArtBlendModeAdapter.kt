package com.sysalor.editor.adapter.doubleexposure

import android.content.Context
import android.graphics.PorterDuff
import android.widget.ImageView
import androidx.annotation.LayoutRes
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
import com.sysalor.editor.bean.DoubleExpBlendModeBean
import com.sysalor.editor.extension.covertColor

/**
 * Double exposure blend modes: each row shows the blended preview and the mode's name; the
 * selected row gets the dark status overlay and a white title.
 */
class QuickArtBlendModeAdapter(
    context: Context?,
    @LayoutRes layoutResId: Int,
    data: MutableList<DoubleExpBlendModeBean>?,
) : BaseQuickAdapter<DoubleExpBlendModeBean, BaseViewHolder>(layoutResId, data) {

    private val cornerRadius = 20f

    override fun convert(holder: BaseViewHolder, item: DoubleExpBlendModeBean) {
        // The first and last rows get the wide outer margin; all inner edges use 5px.
        val edgeMargin = R.dimen.x60.dimenToInt(context)
        holder.itemView.layoutParams = (holder.itemView.layoutParams as RecyclerView.LayoutParams).apply {
            marginStart = if (holder.adapterPosition == 0) edgeMargin else 5
            marginEnd = if (holder.adapterPosition == data.size - 1) edgeMargin else 5
        }

        Glide.with(context)
            .load(item.preview)
            .transform(CenterCrop(), getRoundedCorners(cornerRadius, item.cornerType))
            .into(holder.getView<ImageView>(R.id.iv_icon))

        // blendName is a string resource; 0 means the mode has no name to show.
        holder.setText(R.id.tv_title, if (item.blendName != 0) context.getString(item.blendName) else "")
        holder.setTextViewBackgroundDrawable(
            R.id.tv_title_bg,
            context.covertColor(R.color.e_color_9882EF),
            item.cornerType,
            cornerRadius
        )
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
     * Single selection: the item at position is marked selected and every other one cleared; rows
     * on screen are rebound in place, the others through notifyItemChanged. The list then scrolls
     * the item into view.
     */
    fun select(position: Int, recyclerView: RecyclerView?) {
        if (position !in data.indices) return
        data.forEachIndexed { index, bean ->
            val selected = index == position
            if (bean.isSelect != selected) {
                bean.isSelect = selected
                val holder = recyclerView?.findViewHolderForLayoutPosition(index) as? BaseViewHolder
                if (holder != null) {
                    convert(holder, bean)
                } else {
                    notifyItemChanged(index)
                }
            }
        }
        recyclerView?.smoothScrollToPosition(position)
    }

    /**
     * Selects the item whose blend mode equals mode; with a null or unknown mode nothing stays
     * selected.
     */
    fun select(mode: PorterDuff.Mode?) {
        data.forEachIndexed { index, bean ->
            val selected = mode != null && bean.blendMode == mode
            if (bean.isSelect != selected) {
                bean.isSelect = selected
                notifyItemChanged(index)
            }
        }
    }
}
