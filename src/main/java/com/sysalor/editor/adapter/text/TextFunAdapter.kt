/*
 * Binds a row of text-editing functions, each with a title and an icon, from TextFunBean items.
 * convert reads funType, icon, color and the isBold, isItalic and isSelect flags to decide the
 * icon tint and the selected state of each view. resetSelect, setColor and singleSelect only
 * change those bean fields and then rebind rows, so the beans are the state the views are redrawn
 * from.
 */
package com.sysalor.editor.adapter.text

import android.os.Build
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.select
import com.sysalor.editor.bean.TextFunBean

class TextFunAdapter(layoutResId: Int, data: MutableList<TextFunBean>?) :
    BaseQuickAdapter<TextFunBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: TextFunBean) {
        helper.setText(R.id.tv_title, item.name)
        val ivImage = helper.getView<AppCompatImageView>(R.id.iv_image)
        helper.setImageResource(R.id.iv_image, item.icon)
        // Only the text-color icon is tinted with item.color; every other icon has its filter
        // cleared, because a recycled view would otherwise keep the filter from the row it showed
        // before.
        if (item.icon == R.drawable.e_ic_text_color) {
            ivImage.setColorFilter(item.color)
        } else {
            ivImage.clearColorFilter()
        }
        // The VIP tag is hidden on every row of this adapter.
        helper.setVisible(R.id.iv_vip_tag, false)
        when (item.funType) {
            // 粗体
            9 -> {
                // Bold rows copy item.isBold into the selected state of both icon and title; the
                // tint is a ColorStateList, so the color it draws follows the view's state.
                helper.getView<AppCompatImageView>(R.id.iv_image).isSelected = item.isBold
                helper.getView<AppCompatImageView>(R.id.iv_image).imageTintList =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        context.resources.getColorStateList(
                            R.color.e_selector_tint_color,
                            context.theme
                        )
                    } else {
                        context.resources.getColorStateList(R.color.e_selector_tint_color)
                    }
                helper.getView<AppCompatTextView>(R.id.tv_title).isSelected = item.isBold
            }
            // 斜体
            10 -> {
                // Same as the bold case, driven by item.isItalic.
                helper.getView<AppCompatImageView>(R.id.iv_image).isSelected = item.isItalic
                helper.getView<AppCompatImageView>(R.id.iv_image).imageTintList =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        context.resources.getColorStateList(
                            R.color.e_selector_tint_color,
                            context.theme
                        )
                    } else {
                        context.resources.getColorStateList(R.color.e_selector_tint_color)
                    }
                helper.getView<AppCompatTextView>(R.id.tv_title).isSelected = item.isItalic
            }
            11, 12 -> {
                helper.getView<AppCompatImageView>(R.id.iv_image).isSelected = false
                // Types 11 and 12 remove the tint, so their icons draw in their own colors and are
                // never shown selected.
                helper.getView<AppCompatImageView>(R.id.iv_image).imageTintList = null
                helper.getView<AppCompatTextView>(R.id.tv_title)
                    .isSelected = false
            }
            13 -> {
                // Type 13 keeps the selector tint but is always unselected.
                helper.getView<AppCompatImageView>(R.id.iv_image).isSelected = false
                helper.getView<AppCompatImageView>(R.id.iv_image).imageTintList =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        context.resources.getColorStateList(
                            R.color.e_selector_tint_color,
                            context.theme
                        )
                    } else {
                        context.resources.getColorStateList(R.color.e_selector_tint_color)
                    }
                helper.getView<AppCompatTextView>(R.id.tv_title)
                    .isSelected = false
            }
            else -> {
                helper.getView<AppCompatImageView>(R.id.iv_image).isSelected = false
                helper.getView<AppCompatImageView>(R.id.iv_image).imageTintList =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        context.resources.getColorStateList(
                            R.color.e_selector_tint_color,
                            context.theme
                        )
                    } else {
                        context.resources.getColorStateList(R.color.e_selector_tint_color)
                    }
                // The title is selected only when isSelect is set and the holder is at adapter
                // position 1; an item with isSelect true bound at position 3 still shows
                // unselected.
                helper.getView<AppCompatTextView>(R.id.tv_title).isSelected =
                    item.isSelect && helper.adapterPosition == 1
            }
        }
    }

    /**
     * Clears isSelect on every item and redraws the whole list; isBold and isItalic are left as
     * they are.
     */
    fun resetSelect() {
        for (datum in data) {
            datum.isSelect = false
        }
        notifyDataSetChanged()
    }

    fun setColor(@ColorInt color: Int) {
        // Stores the color on the first item whose funType is 2; if none exists the data is
        // unchanged, but the whole list is still redrawn.
        data.find {
            it.funType == 2
        }?.color = color
        notifyDataSetChanged()
    }

    /**
     * Gives the select helper three callbacks: one sets isSelect on the chosen item, one rebinds a
     * holder in place, and one that clears isSelect on an item that has it set.
     */
    fun singleSelect(position: Int, rv: RecyclerView) {
        select(rv,
            position,
            {
                it.isSelect = true
            },
            { textFunBean, viewHolder ->
                convert(viewHolder, textFunBean)
            },
            { textFunBean, index, viewHolder ->
                if (textFunBean.isSelect) {
                    textFunBean.isSelect = false
                    // Without a holder, the row is refreshed through notifyItemChanged(index)
                    // rather than a direct convert call.
                    viewHolder?.let {
                        convert(viewHolder, textFunBean)
                    } ?: notifyItemChanged(index)
                }
            }
        )
    }
}
