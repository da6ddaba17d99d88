/*
 * Binds editor function items, each showing an icon, a title and a VIP tag, and supports drag
 * reordering through DraggableModule. Each bind picks the icon's tint mode from the item type,
 * sets per-position margins through setMargin, then fills the views from the item.
 */
package com.sysalor.editor.adapter.main

import android.graphics.PorterDuff
import androidx.appcompat.widget.AppCompatImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.viewholder.setMargin
import com.sysalor.editor.bean.FunItemBean
import com.chad.library.adapter.base.module.DraggableModule

class MainEditorFunAdapter(
        layoutResId: Int,
        list: MutableList<FunItemBean>,
        private var beginAndEndMargin: Int = 0
) : BaseQuickAdapter<FunItemBean, BaseViewHolder>(layoutResId, list), DraggableModule {

    override fun convert(holder: BaseViewHolder, item: FunItemBean) {
        val ivIcon = holder.getView<AppCompatImageView>(R.id.iv_image)
        // Types 12 and 106 use DST, which keeps the icon's own pixels whatever the tint; all other
        // types use SRC_ATOP, which paints the tint over the icon's opaque pixels.
        if (item.itemType == 12
                || item.itemType == 106) {
            ivIcon.setImageTintMode(PorterDuff.Mode.DST)
        } else {
            ivIcon.setImageTintMode(PorterDuff.Mode.SRC_ATOP)
        }
        // x3 is the spacing on every inner edge; beginAndEndMargin, zero by default, goes only on
        // the outer edge of the end cells.
        var normalMargin = context.resources.getDimension(R.dimen.x3).toInt()
        setMargin(
                holder,
                {
                    // 左边布局
                    it.marginStart = beginAndEndMargin
                    it.marginEnd = normalMargin
                },
                {
                    // 右边布局
                    it.marginStart = normalMargin
                    it.marginEnd = beginAndEndMargin
                },
                {
                    //中间布局
                    it.marginStart = normalMargin
                    it.marginEnd = normalMargin
                })

        holder.setImageResource(R.id.iv_image, item.iconRes)
                .setText(R.id.tv_title, item.title)
                ?.setVisible(R.id.iv_vip_tag, item.isVipFun)
    }
}
