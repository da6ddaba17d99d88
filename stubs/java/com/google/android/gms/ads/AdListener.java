// Stand-in for Google Mobile Ads (com.google.android.gms.ads): load callbacks of banner and native ads; every method does nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
