// Stand-in for the AppsFlyer SDK (com.appsflyer.share): builds the link locally from its parameters; no link service is called.
package com.appsflyer.share;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.CreateOneLinkHttpTask;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkGenerator {
    private final String mediaSource;
    private final Map<String, String> params = new LinkedHashMap<>();
    private String baseDeeplink = "https://app.onelink.me/";

    public LinkGenerator(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public LinkGenerator setBaseDeeplink(String baseDeeplink) {
        this.baseDeeplink = baseDeeplink;
        return this;
    }

    public LinkGenerator setChannel(String channel) {
        params.put("c", channel);
        return this;
    }

    public LinkGenerator setReferrerCustomerId(String customerId) {
        params.put("af_referrer_customer_id", customerId);
        return this;
    }

    public LinkGenerator setReferrerUID(String uid) {
        params.put("af_referrer_uid", uid);
        return this;
    }

    /** The link: base + pid=media source + each set parameter, query-encoded. */
    public String generateLink() {
        Uri.Builder b = Uri.parse(baseDeeplink).buildUpon();
        b.appendQueryParameter("pid", mediaSource);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                b.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        return b.build().toString();
    }

    /** Builds the link and hands it to listener.onResponse on the main looper. */
    public void generateLink(Context context, final CreateOneLinkHttpTask.ResponseListener listener) {
        final String link = generateLink();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(link);
            }
        });
    }
}
