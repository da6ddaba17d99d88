/*
 * Waits 300 ms, then opens the watermark VIP-feature rewarded dialog and saves the image once the
 * user is VIP or has watched the ad.
 */
package com.sysalor.editor.activity

import androidx.activity.result.ActivityResultCallback
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import kotlinx.coroutines.delay

suspend fun ReplaceBgActivity.showRewarded(){
    delay(300)
    rewardedTipsLauncher?.launch(AdServiceWrap.getVipFunConfigRewardedAdInfo(getRpBgWatermarkSubVipClickPos()),object :
        ActivityResultCallback<RewardedResultBean> {
        override fun onActivityResult(bean: RewardedResultBean) {
            // Unlike RewardDialogResultCallback, this neither removes the watermark nor sets
            // hasRewarded before calling save().
            if (bean.isVip || bean.hasRewarded) {
                save()
            }
        }

    })
}
