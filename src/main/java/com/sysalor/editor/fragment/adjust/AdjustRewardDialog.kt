/*
 * After a 300 ms pause, offers the rewarded ad for saving. Once the result shows the user is VIP
 * or has earned the reward, it passes adjustParams' HSL values to hslParams.set, shows the
 * function panel and deselects item 2.
 */
package com.sysalor.editor.fragment.adjust

import androidx.activity.result.ActivityResultCallback
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.editor.R
import kotlinx.coroutines.delay

fun AdjustFragment.showRewardDialog() {
    launch {
        delay(300)
        // Does nothing when no rewardedAdLauncher is set.
        rewardedAdLauncher?.let { launcher ->
            val rewardedAdInfo = AdServiceWrap.getVipFunConfigRewardedAdInfo(10060)
            rewardedAdInfo.message = getString(R.string.vip_lib_watch_one_ad_save_image)
            launcher.launch(rewardedAdInfo, object : ActivityResultCallback<RewardedResultBean> {
                override fun onActivityResult(result: RewardedResultBean) {
                    if (result.isVip || result.hasRewarded) {
                        hslParams?.set(adjustParams?.hslParams)
                        showFunPanel()
                        funAdapter?.unSelect(2)
                    }
                }
            })
        }
    }
}
