// Stand-in for Google Mobile Ads (com.google.android.gms.ads): a rewarded interstitial ad; loads a local placeholder, shows it full screen and grants its reward.
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.FullScreenAdState;
import com.google.android.gms.ads.internal.StandInAds;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final RewardItem rewardItem = StandInAds.newRewardItem("reward", 1);
    private final FullScreenAdState state = new FullScreenAdState();

    private RewardedInterstitialAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest,
            RewardedInterstitialAdLoadCallback loadCallback) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        StandInAds.load(adUnitId, loadCallback, new StandInAds.AdFactory<RewardedInterstitialAd>() {
            @Override
            public RewardedInterstitialAd create(ResponseInfo responseInfo) {
                return new RewardedInterstitialAd(adUnitId, responseInfo);
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public RewardItem getRewardItem() {
        return rewardItem;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return state.getFullScreenContentCallback();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        state.setFullScreenContentCallback(callback);
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return state.getOnPaidEventListener();
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        state.setOnPaidEventListener(listener);
    }

    /** Shows the placeholder; the user earns the reward when it has been shown to the end. */
    public void show(Activity activity, OnUserEarnedRewardListener onUserEarnedRewardListener) {
        state.show(activity, onUserEarnedRewardListener, rewardItem);
    }
}
