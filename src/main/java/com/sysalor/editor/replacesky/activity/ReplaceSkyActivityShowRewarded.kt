/*
 * Waits 300 ms, then starts the rewarded-ad flow and exports only if the result reports VIP status
 * or an earned reward.
 */
package com.sysalor.editor.replacesky.activity

import com.sysalor.component.service.ad.wrap.AdServiceWrap
import kotlinx.coroutines.delay

suspend fun ReplaceSkyActivity.showRewarded() {
    delay(300)
    rewardedLauncher?.launch(AdServiceWrap.getVipFunConfigRewardedAdInfo(ReplaceSkyActivity.sourceType)) {
        if (it.isVip || it.hasRewarded) {
            export()
        }
    }
}
