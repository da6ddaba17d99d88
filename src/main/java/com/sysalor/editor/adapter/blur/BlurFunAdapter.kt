/*
 * Binds blur tool entries to rows of icon and title, accent-colored when the bean's isSelect flag
 * is set and gray otherwise. select makes one entry the only selected one and unSelect clears a
 * single entry; both change the flags first and then notify rows so that convert redraws them.
 */
package com.sysalor.editor.adapter.blur

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.bean.BlurFunBean

class BlurFunAdapter(layoutResId: Int, data: MutableList<BlurFunBean>)
    : BaseQuickAdapter<BlurFunBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: BlurFunBean) {
        helper.setText(R.id.tv_title, item.name)
        helper.setImageResource(R.id.iv_image, item.icon)

        if (item.isSelect) {
            helper.getView<AppCompatImageView>(R.id.iv_image).setColorFilter(ContextCompat.getColor(context, R.color.e_app_accent))
            helper.getView<AppCompatTextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(context, R.color.e_app_accent))
        } else {
            helper.getView<AppCompatImageView>(R.id.iv_image).clearColorFilter()
            helper.getView<AppCompatTextView>(R.id.tv_title).setTextColor(ContextCompat.getColor(context, R.color.common_color_9B9B9B))
        }
    }

    fun select(position: Int) {
        // Notifies only rows whose flag actually changes, so selecting the already selected entry
        // triggers no redraw; a position outside the data clears all selections.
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

    fun unSelect(position: Int) {
        // Unlike select, this notifies the row even if it was not selected, and it leaves other
        // entries untouched.
        data
            .forEachIndexed { index, adjustFunBean ->
                if (index == position) {
                    adjustFunBean.isSelect = false
                    notifyItemChanged(index)
                }
            }
    }
}
