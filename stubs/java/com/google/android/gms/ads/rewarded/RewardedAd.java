// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a rewarded ad; loads a local placeholder, shows it full screen and grants its reward.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.internal.StandInAds;

public class RewardedAd extends FullScreenAd {
    private final RewardItem rewardItem = StandInAds.newRewardItem("reward", 1);

    private RewardedAd(String adUnitId, ResponseInfo responseInfo) {
        super(adUnitId, responseInfo);
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest,
            RewardedAdLoadCallback loadCallback) {
        StandInAds.load(context, adUnitId, loadCallback, responseInfo -> new RewardedAd(adUnitId, responseInfo));
    }

    /** Shows the placeholder; the user earns the reward when it has been shown to the end. */
    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        showPlaceholder(activity, onUserEarnedRewardListener, rewardItem);
    }
}
