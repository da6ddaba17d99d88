// Stand-in for Google Mobile Ads (com.google.android.gms.ads): loads native ads; each loadAd delivers one placeholder NativeAd.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.StandInAds;
import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdLoadedListener = builder.nativeAdLoadedListener;
        this.adListener = builder.adListener;
    }

    /**
     * The adRequest is not read here; the library sends its contents with the request.
     */
    public void loadAd(AdRequest adRequest) {
        StandInAds.post(new Runnable() {
            @Override
            public void run() {
                LoadAdError error = StandInAds.checkAdUnitId(adUnitId);
                if (error == null && nativeAdLoadedListener == null) {
                    error = new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                            "No native ad listener was set on the AdLoader.", StandInAds.DOMAIN, null, null);
                }
                if (error != null) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(error);
                    }
                    return;
                }
                // The library fetches the ad over the network; this stub hands the listener a
                // locally built NativeAd instead.
                nativeAdLoadedListener.onNativeAdLoaded(StandInAds.newNativeAd());
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            if (context == null) {
                throw new NullPointerException("context cannot be null");
            }
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdLoadedListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
