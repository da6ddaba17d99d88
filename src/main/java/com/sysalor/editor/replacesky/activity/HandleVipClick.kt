/*
 * Routes the export action through a VIP check: VIP users, and any source type other than 101137,
 * export at once. Otherwise the config from AdServiceWrap.getFunVipConfig picks one of four
 * callbacks through removeobject.getVipSwitchType.
 */
package com.sysalor.editor.replacesky.activity

import com.sysalor.ad.AdManager
import com.sysalor.common.BaseContext
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap

suspend fun ReplaceSkyActivity.handleVipClick() {
    if (BaseContext.instance.isVip) {
        export()
        return
    }

    if (ReplaceSkyActivity.sourceType != 101137) {
        export()
        return
    }

    AdServiceWrap.getFunVipConfig().run {
        removeobject.getVipSwitchType({
            export()
        }, {
            SubscriptionVipServiceImplWrap.toVipPromotionActivity(this@handleVipClick, 101139, 10089)
        }, {
            // A rewarded ad is launched only when one is already cached under vip_fun_config_ad;
            // otherwise the promotion screen opens with the same codes as the second callback.
            if (AdManager.getInstance().hasCachedAd("vip_fun_config_ad")) {
                launch { showRewarded() }
            } else {
                SubscriptionVipServiceImplWrap.toVipPromotionActivity(this@handleVipClick, 101139, 10089)
            }
        }, {
            SubscriptionVipServiceImplWrap.toVipPromotionActivity(this@handleVipClick, 101139, 10090)
        })
    }
}
