// Stand-in for Google Mobile Ads (com.google.android.gms.ads): SDK entry point; holds the process-wide RequestConfiguration.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to start: ads are local placeholders.
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("Null passed to setRequestConfiguration.");
        }
        requestConfiguration = configuration;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }
}
