// Stand-in for Google Mobile Ads (com.google.android.gms.ads): load callbacks of full-screen ads; every method does nothing by default.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
