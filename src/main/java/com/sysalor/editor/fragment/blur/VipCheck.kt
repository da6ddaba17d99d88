/*
 * VIP users export at once. Otherwise the blurphoto switch type picks one of four callbacks:
 * recheck, VIP page, rewarded ad, or VIP page.
 */
package com.sysalor.editor.fragment.blur

import com.sysalor.ad.AdManager
import com.sysalor.common.BaseContext
import com.sysalor.component.service.ad.wrap.AdServiceWrap

suspend fun TopViewClickListener.vipCheck() {
    val isVip = BaseContext.instance.isVip()
    if (isVip) {
        fragment.export()
        return
    }
    val funVipConfig = AdServiceWrap.getFunVipConfig()
    // The first callback rechecks VIP. If the user is still not VIP, it launches vipCheck again,
    // which re-queries the switch type on each pass.
    funVipConfig.blurphoto.getVipSwitchType({
        if (BaseContext.instance.isVip()) {
            fragment.export()
        } else {
            fragment.launch {
                vipCheck()
            }
        }
    }, {
        fragment.toVip(10088)
    }, {
        //激励视频广告
        if (AdManager.getInstance().hasCachedAd("vip_fun_config_ad")) {
            fragment.showRewarded()
        } else {
            fragment.toVip(10088)
        }
    }, {
        //VIP
        fragment.toVip(10089)
    })
}
