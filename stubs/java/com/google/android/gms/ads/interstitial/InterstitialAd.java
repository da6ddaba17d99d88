// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an interstitial ad; loads a local placeholder and shows it full screen.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.internal.StandInAds;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(String adUnitId, ResponseInfo responseInfo) {
        super(adUnitId, responseInfo);
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest,
            InterstitialAdLoadCallback loadCallback) {
        StandInAds.load(context, adUnitId, loadCallback, responseInfo -> new InterstitialAd(adUnitId, responseInfo));
    }

    public void show(Activity activity) {
        showPlaceholder(activity, null, null);
    }
}
