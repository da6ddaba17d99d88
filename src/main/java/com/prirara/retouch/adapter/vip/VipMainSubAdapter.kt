/*
 * Binds each subscription option to a row showing its title, selection state and store price. When
 * a guide price exists, it also shows that price, an arrow and a sale percentage.
 */
package com.prirara.retouch.adapter.vip

import androidx.constraintlayout.widget.ConstraintLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirara.retouch.bean.vip.VipSubItemBean
import com.touchretouch.remove.photoretouch.retouch.R

class VipMainSubAdapter(list: MutableList<VipSubItemBean>) : BaseQuickAdapter<VipSubItemBean, BaseViewHolder>(R.layout.rv_item_vip_sub_item, list) {

    /**
     * Public so the helper classes can rebind a holder they already have directly, without asking
     * the list to redraw.
     */
    public override fun convert(holder: BaseViewHolder, item: VipSubItemBean) {
        holder.setText(R.id.tv_title, item.title)
        val cl = holder.getView<ConstraintLayout>(R.id.cl_vip_item)
        // The selection flag drives both the container's selected state and whether v_select and
        // v_dot take any space.
        cl.isSelected = item.select
        holder.setGone(R.id.v_select, !item.select)
        holder.setGone(R.id.v_dot, !item.select)
        val guideVipPrice = item.guideVipPrice
        // A null or empty guide price hides all three comparison views (not removes them).
        if (guideVipPrice.isNullOrEmpty()) {
            holder.setText(R.id.tv_price, item.magiCutSkuDetail.price)
            holder.setVisible(R.id.tv_original_price, false)
                .setVisible(R.id.iv_to, false)
                .setVisible(R.id.tv_sale, false)
        } else {
            holder.setText(R.id.tv_price, item.magiCutSkuDetail.price)
            // The percentage gets a "%" suffix, so 40 displays as "40%".
            holder.setVisible(R.id.tv_original_price, true)
                    .setVisible(R.id.iv_to, true)
                    .setText(R.id.tv_original_price, item.guideVipPrice)
                    .setVisible(R.id.tv_sale, true)
                    .setText(R.id.tv_sale, item.guideVipProductSalePercentage.toString() + "%")
        }
    }
}
