// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an app-open ad; loads a local placeholder and shows it full screen.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.FullScreenAdState;
import com.google.android.gms.ads.internal.StandInAds;

public class AppOpenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;
    public static final int APP_OPEN_AD_ORIENTATION_LANDSCAPE = 2;

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private final FullScreenAdState state = new FullScreenAdState();

    private AppOpenAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest, int orientation,
            AppOpenAdLoadCallback loadCallback) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        StandInAds.load(adUnitId, loadCallback, new StandInAds.AdFactory<AppOpenAd>() {
            @Override
            public AppOpenAd create(ResponseInfo responseInfo) {
                return new AppOpenAd(adUnitId, responseInfo);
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

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
