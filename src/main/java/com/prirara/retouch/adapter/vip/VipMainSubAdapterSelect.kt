package com.prirara.retouch.adapter.vip

import com.prirara.retouch.bean.vip.VipSubItemBean

// Marks the chosen item as selected.
val VipMainSubAdapterSelect : (VipSubItemBean) -> Unit = {
    it.select = true
}
