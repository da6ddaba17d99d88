package com.prirara.retouch.adapter.vip

import com.prirara.retouch.bean.vip.VipSubItemBean

// Marks the chosen item as selected.
val VipMainSubAdapterSelect1 : (VipSubItemBean) -> Unit = {
    it.select = true
}
