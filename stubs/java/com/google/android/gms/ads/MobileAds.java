// Stand-in for Google Mobile Ads (com.google.android.gms.ads): SDK entry point; holds the process-wide RequestConfiguration.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static volatile boolean testLoadsFail;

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

    /** For tests only (nothing in the app calls it): while set, every ad load fails with no fill. */
    public static void setTestLoadsFail(boolean fail) {
        testLoadsFail = fail;
    }

    public static boolean isTestLoadsFail() {
        return testLoadsFail;
    }
}
