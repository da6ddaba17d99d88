/*
 * Waits 300 ms, launches the rewarded flow for config 101131, and exports once the result reports
 * VIP or an earned reward.
 */
package com.sysalor.editor.fragment.blur

import androidx.activity.result.ActivityResultCallback
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import kotlinx.coroutines.delay

suspend fun BlurFragment.awaitRewardedLaunch() {
    delay(300)
    // If rewardedLauncher is null, nothing launches and no export follows.
    rewardedLauncher?.launch(
        AdServiceWrap.getVipFunConfigRewardedAdInfo(101131),
        ActivityResultCallback<RewardedResultBean> { result ->
            if (result.isVip || result.hasRewarded) {
                this.export()
            }
        }
    )
}
