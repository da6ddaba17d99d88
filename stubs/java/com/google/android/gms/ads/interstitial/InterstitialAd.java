// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an interstitial ad; loads a local placeholder and shows it full screen.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.FullScreenAdState;
import com.google.android.gms.ads.internal.StandInAds;

public class InterstitialAd {
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final FullScreenAdState state = new FullScreenAdState();

    private InterstitialAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest,
            InterstitialAdLoadCallback loadCallback) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        StandInAds.load(adUnitId, loadCallback, new StandInAds.AdFactory<InterstitialAd>() {
            @Override
            public InterstitialAd create(ResponseInfo responseInfo) {
                return new InterstitialAd(adUnitId, responseInfo);
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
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

    public void show(Activity activity) {
        state.show(activity, null, null);
    }
}
