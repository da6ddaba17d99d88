// Stand-in for Google Mobile Ads (com.google.android.gms.ads): SDK entry point; takes the process-wide RequestConfiguration, which the placeholder ads do not need.
package com.google.android.gms.ads;

public class MobileAds {
    private static volatile boolean testLoadsFail;

    private MobileAds() {
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("Null passed to setRequestConfiguration.");
        }
    }

    /** For tests only (nothing in the app calls it): while set, every ad load fails with no fill. */
    public static void setTestLoadsFail(boolean fail) {
        testLoadsFail = fail;
    }

    public static boolean isTestLoadsFail() {
        return testLoadsFail;
    }
}
