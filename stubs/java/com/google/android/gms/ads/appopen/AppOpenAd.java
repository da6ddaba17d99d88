// Stand-in for Google Mobile Ads (com.google.android.gms.ads): an app-open ad; loads a local placeholder and shows it full screen.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.FullScreenAd;
import com.google.android.gms.ads.internal.StandInAds;

public class AppOpenAd extends FullScreenAd {
    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private AppOpenAd(String adUnitId, ResponseInfo responseInfo) {
        super(adUnitId, responseInfo);
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest, int orientation,
            AppOpenAdLoadCallback loadCallback) {
        // There is no network load: the orientation and request are ignored, and any non-blank
        // unit id yields a placeholder ad.
        StandInAds.load(context, adUnitId, loadCallback, responseInfo -> new AppOpenAd(adUnitId, responseInfo));
    }

    public void show(Activity activity) {
        showPlaceholder(activity, null, null);
    }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
