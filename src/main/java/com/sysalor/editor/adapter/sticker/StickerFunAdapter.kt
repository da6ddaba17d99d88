/*
 * Binds sticker function entries and keeps one selected entry by flagging its bean and mirroring
 * the flag onto the views' selected state. singleSelect passes the shared select helper lambdas
 * that mark the new item, rebind it and clear old flags; unSelectAll clears every flag and redraws
 * all rows.
 */
package com.sysalor.editor.adapter.sticker

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.select
import com.sysalor.editor.bean.sticker.StickerFunBean

class StickerFunAdapter(
    layoutResId: Int,
    data: MutableList<StickerFunBean>
) : BaseQuickAdapter<StickerFunBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Selection shows only through isSelected on the text and image, so calling convert again is
     * enough to update a row.
     */
    override fun convert(holder: BaseViewHolder, item: StickerFunBean) {
        holder.setText(R.id.tv_title, item.name)
        holder.setImageResource(R.id.iv_image, item.icon)
        holder.getView<AppCompatTextView>(R.id.tv_title).isSelected = item.isSelect
        holder.getView<AppCompatImageView>(R.id.iv_image).isSelected = item.isSelect
    }

    fun singleSelect(
        position: Int,
        recyclerView: RecyclerView
    ) {
        select(
            recyclerView = recyclerView,
            position = position,
            selectItemFirst = { it.isSelect = true },
            selectBlock = { itemData: StickerFunBean, viewHolder: BaseViewHolder ->
                convert(viewHolder, itemData)
            },
            resetSelectBlock = { itemData: StickerFunBean, index: Int, viewHolder: BaseViewHolder? ->
                if (itemData.isSelect) {
                    itemData.isSelect = false
                    // A row on screen is rebound through its holder; without one,
                    // notifyItemChanged(index) makes the adapter rebind it later.
                    if (null != viewHolder) {
                        convert(viewHolder, itemData)
                    } else {
                        notifyItemChanged(index)
                    }
                }
            }
        )
    }

    fun unSelectAll() {
        data.forEachIndexed { _, item ->
            if (item.isSelect) {
                item.isSelect = false
            }
        }
        // A full refresh, since any row may have lost its flag.
        notifyDataSetChanged()
    }
}
