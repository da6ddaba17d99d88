/*
 * Redraws one item in place by reusing the adapter's own binding logic.
 */
package com.prirara.retouch.adapter.vip

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirara.retouch.bean.vip.VipSubItemBean

// Rebinds the selected item to its view holder.
class VipMainSubAdapterRebind(private val adapter: VipMainSubAdapter): (VipSubItemBean, BaseViewHolder) -> Unit {

    override fun invoke(bean: VipSubItemBean, viewHolder: BaseViewHolder) {
        // The adapter is not notified, so only the view behind this holder changes.
        adapter.convert(viewHolder, bean)
    }
}
