/*
 * Shows each color channel as a swatch tinted with channelColor plus a select marker, and keeps at
 * most one channel selected through the beans' isSelect flags.
 */
package com.sysalor.editor.adapter.adjust

import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.bean.ColorChannelBean

class ColorChannelAdapter(layoutResId: Int, data: MutableList<ColorChannelBean>): BaseQuickAdapter<ColorChannelBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: ColorChannelBean) {
        helper.getView<AppCompatImageView>(R.id.iv_color).setColorFilter(item.channelColor)
        helper.setGone(R.id.iv_color_select, !item.isSelect)
    }

    fun select(position: Int) {
        // Only rows whose flag changes are notified; for example, with channel 1 selected,
        // select(3) clears 1 and sets 3, leaving 0 and 2 untouched. A position outside the data
        // clears every selection.
        data
            .forEachIndexed { index, item ->
                if (index == position) {
                    if (!item.isSelect) {
                        item.isSelect = true
                        notifyItemChanged(index)
                    }
                } else {
                    if (item.isSelect) {
                        item.isSelect = false
                        notifyItemChanged(index)
                    }
                }
            }
    }
}
