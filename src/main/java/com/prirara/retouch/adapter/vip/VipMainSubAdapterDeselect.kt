package com.prirara.retouch.adapter.vip

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirara.retouch.bean.vip.VipSubItemBean

// Clears a previous selection and refreshes the item, directly if its holder is known.
class VipMainSubAdapterDeselect(private val adapter: VipMainSubAdapter): (VipSubItemBean, Int, BaseViewHolder?) -> Unit {

    override fun invoke(bean: VipSubItemBean, i: Int, holder: BaseViewHolder?) {
        // Only a previously selected item is changed. Others are left untouched.
        if (bean.select) {
            bean.select = false
            // Without a holder, position i is refreshed through the adapter.
            if (holder == null) {
                adapter.notifyItemChanged(i)
            } else {
                adapter.convert(holder, bean)
            }
        }
    }
}
