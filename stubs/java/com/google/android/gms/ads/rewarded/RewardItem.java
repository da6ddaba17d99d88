// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the reward a rewarded ad grants, handed to OnUserEarnedRewardListener.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
