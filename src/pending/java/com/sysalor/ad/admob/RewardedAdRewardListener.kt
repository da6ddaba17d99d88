/*
 * Reports each earned reward to the AdListener through onAdRewarded, ignoring the amount and type
 * carried in the RewardItem.
 */
package com.sysalor.ad.admob

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import ad.sdk.core.base.api.AdListener

class RewardedAdRewardListener constructor(
    private val adListener: AdListener
) : OnUserEarnedRewardListener {
    override fun onUserEarnedReward(item: RewardItem) {
        adListener.onAdRewarded()
    }
}
