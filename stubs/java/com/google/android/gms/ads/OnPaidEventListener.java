// Stand-in for Google Mobile Ads (com.google.android.gms.ads): told of each paid event of an ad.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
