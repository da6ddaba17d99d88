/*
 * Notifies AdListener2 when a rewarded ad grants its reward; the RewardItem's details are not
 * passed on.
 */
package com.sysalor.ad.admob

import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import app.ad.listener.AdListener2

/**
 * 视频广告 奖励监听
 */
class RewardedRewardListener(
    private val adListener: AdListener2,
) :
    OnUserEarnedRewardListener {

    override fun onUserEarnedReward(item: RewardItem) {
        adListener.onAdRewarded()
    }
}
