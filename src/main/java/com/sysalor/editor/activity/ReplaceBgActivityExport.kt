/*
 * VIP users save at once. For other users, the replacebackground switch of the fun VIP config is
 * given four callbacks: save, open VIP with a code, show a rewarded ad, or open VIP with another
 * code.
 */
package com.sysalor.editor.activity

import com.sysalor.ad.AdManager
import com.sysalor.common.BaseContext
import com.sysalor.component.service.ad.wrap.AdServiceWrap

internal suspend fun ReplaceBgActivity.export() {
    if (BaseContext.instance.isVip()) {
        save()
    } else {
        val funVipConfig = AdServiceWrap.getFunVipConfig()
        funVipConfig.replacebackground.getVipSwitchType(
            {
                save()
            },
            {
                toVip(23001)
            },
            {
                // If no ad is cached under this key, this falls back to the same VIP code as the
                // second callback.
                if (AdManager.getInstance().hasCachedAd("vip_fun_config_ad")) {
                    launch { showRewarded() }
                } else {
                    toVip(23001)
                }
            },
            {
                toVip(23005)
            }
        )
    }
}
