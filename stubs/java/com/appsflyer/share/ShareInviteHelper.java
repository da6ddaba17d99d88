// Stand-in for the AppsFlyer SDK (com.appsflyer.share): entry point for user-invite links.
package com.appsflyer.share;

import android.content.Context;

public class ShareInviteHelper {

    private ShareInviteHelper() {
    }

    /** A generator for an invite link (media source "af_app_invites") for this app. */
    public static LinkGenerator generateInviteUrl(Context context) {
        LinkGenerator generator = new LinkGenerator("af_app_invites");
        generator.setBaseDeeplink("https://app.onelink.me/" + context.getPackageName());
        return generator;
    }
}
