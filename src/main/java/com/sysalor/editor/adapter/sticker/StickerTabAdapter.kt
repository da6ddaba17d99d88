/*
 * Binds sticker category tabs in a RecyclerView that supports load-more. Each row loads its icon,
 * colors an indicator from the bean's own isSelect flag, hides a tag image, and pads the icon
 * except at positions 0 and 1. singleSelect moves the selection by handing the select helper three
 * callbacks: one flags the chosen item, one rebinds a holder, and one clears a flagged item.
 */
package com.sysalor.editor.adapter.sticker

import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.select
import com.sysalor.editor.bean.loadMaterial
import com.sysalor.editor.bean.sticker.StickerTabBean
import com.chad.library.adapter.base.module.LoadMoreModule

class StickerTabAdapter(mutableList: MutableList<StickerTabBean>?) :
    BaseQuickAdapter<StickerTabBean, BaseViewHolder>(
        R.layout.e_editor_rv_item_sticker_tab_view,
        mutableList
    ), LoadMoreModule {
    override fun convert(helper: BaseViewHolder, item: StickerTabBean) {
        // Tabs without an icon skip loading entirely.
        if (item.tabIcon != null) {
            loadMaterial(context, item.tabIcon)
                .into(helper.getView<ImageView>(R.id.iv_icon))
        }
        helper.setBackgroundResource(
            R.id.tab_indicator,
            if (item.isSelect) R.color.e_app_accent else R.color.e_transparent
        )
        // The tag view is hidden and its image cleared on every bind, so a recycled row never
        // keeps a previous tag.
        helper.setVisible(R.id.iv_vip_tag, false)
        helper.setImageResource(R.id.iv_vip_tag, 0)

        // The first two tabs show their icons without padding
        if (helper.layoutPosition == 0 || helper.layoutPosition == 1) {
            helper.getView<AppCompatImageView>(R.id.iv_icon).setPadding(0, 0, 0, 0)
        } else {
            // The dimension resource is converted to pixels and truncated to an Int before being
            // used as padding on all four sides.
            val padding = context.resources.getDimension(R.dimen.y20).toInt()
            helper.getView<AppCompatImageView>(R.id.iv_icon).setPadding(
                padding,
                padding,
                padding,
                padding
            )
        }
    }

    fun singleSelect(position: Int, recyclerView: RecyclerView) {
        select(recyclerView, position, { item ->
            item.isSelect = true
        }, { item, viewHolder ->
            convert(viewHolder, item)
        }, { item, index, itemView ->
            if (item.isSelect) {
                item.isSelect = false
                // If the previously selected row has a holder, it is redrawn at once; otherwise
                // notifyItemChanged(index) redraws it when it is next bound.
                if (itemView != null) {
                    convert(itemView, item)
                } else {
                    notifyItemChanged(index)
                }
            }
        })
    }
}
