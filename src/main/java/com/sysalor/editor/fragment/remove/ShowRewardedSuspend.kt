/*
 * Waits 300 ms, then opens the rewarded video with the ad info for clickPos. Export runs only if
 * the result reports VIP or a granted reward. Nothing is launched when rewardedVideoLauncher is
 * null.
 */
package com.sysalor.editor.fragment.remove

import androidx.activity.result.ActivityResultCallback
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import kotlinx.coroutines.delay

suspend fun RemoveBrushFragment.showRewardedSuspend(clickPos: Int){
    delay(300)
    rewardedVideoLauncher?.launch(
        AdServiceWrap.getVipFunConfigRewardedAdInfo(clickPos),
        object :
            ActivityResultCallback<RewardedResultBean> {
            override fun onActivityResult(bean: RewardedResultBean) {
                if (bean.isVip || bean.hasRewarded) {
                    export()
                }
            }
        })
}
