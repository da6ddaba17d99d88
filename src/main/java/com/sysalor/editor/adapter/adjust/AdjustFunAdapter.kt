/*
 * Binds adjustment tool entries to rows with name, icon and a tag chosen by paymentMethod, tinting
 * icon and title with the accent color when the bean's isSelect flag is set. singleSelect moves
 * the selection through callbacks given to select, and unSelect clears one entry; both leave
 * convert to redraw each row from that flag.
 */
package com.sysalor.editor.adapter.adjust

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.select
import com.sysalor.editor.bean.AdjustFunBean

class AdjustFunAdapter(layoutResId: Int, data: MutableList<AdjustFunBean>)
    : BaseQuickAdapter<AdjustFunBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: AdjustFunBean) {
        helper.setText(R.id.tv_title, item.name)
        helper.setImageResource(R.id.iv_image, item.icon)

        // Values 1 and 3 show the same tag image and 2 shows another; any other value hides the
        // tag, so a recycled row keeps no leftover tag.
        when (item.paymentMethod) {
            1 -> {
                helper.setImageResource(R.id.iv_vip_tag, R.drawable.e_ic_vip_select)
                helper.setGone(R.id.iv_vip_tag, false)
            }
            2 -> {
                helper.setImageResource(R.id.iv_vip_tag, R.drawable.e_ic_vip_play)
                helper.setGone(R.id.iv_vip_tag, false)
            }
            3 -> {
                helper.setImageResource(R.id.iv_vip_tag, R.drawable.e_ic_vip_select)
                helper.setGone(R.id.iv_vip_tag, false)
            }
            else -> helper.setGone(R.id.iv_vip_tag, true)
        }

        if (item.isSelect) {
            helper.getView<AppCompatImageView>(R.id.iv_image).setColorFilter(ContextCompat.getColor(context!!, R.color.e_app_accent))
            helper.getView<AppCompatTextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(context!!, R.color.e_app_accent))
        } else {
            helper.getView<AppCompatImageView>(R.id.iv_image).clearColorFilter()
            helper.getView<AppCompatTextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(context!!, R.color.e_color_9B9B9B))
        }

        // These icons are never tinted
        if (item.icon == R.drawable.e_ic_adjust_vibrance) {
            helper.getView<AppCompatImageView>(R.id.iv_image).clearColorFilter()
        }
        if (item.icon == R.drawable.e_ic_adjust_saturation) {
            helper.getView<AppCompatImageView>(R.id.iv_image).clearColorFilter()
        }

    }

    fun singleSelect(position: Int, recyclerView: RecyclerView) {
        // selectItemFirst sets the new item's flag, and selectBlock rebinds that item's holder by
        // calling convert directly.
        select(
            recyclerView = recyclerView,
            position = position,
            selectItemFirst = {
                it.isSelect = true
            },
            selectBlock = { item, holder ->
                convert(holder, item)
            },
            resetSelectBlock = { oldItem, oldPosition, holder ->
                if (oldItem.isSelect) {
                    // The old item is cleared only if it is still selected; a present holder is
                    // redrawn in place, otherwise notifyItemChanged has the list rebind that
                    // position.
                    oldItem.isSelect = false
                    if (holder != null) {
                        convert(holder, oldItem)
                    } else {
                        notifyItemChanged(oldPosition)
                    }
                }
            }
        )
    }

    fun unSelect(position: Int) {
        // Clears the flag at position and notifies that row even if it was already unselected; a
        // position outside the data matches no index and does nothing.
        data
            .forEachIndexed { index, adjustFunBean ->
                if (index == position) {
                    adjustFunBean.isSelect = false
                    notifyItemChanged(index)
                }
            }
    }
}
