/*
 * Lazily builds one shared OkHttpClient with fixed timeouts, retry on connection failure and a
 * HostRedirect interceptor. Double-checked locking on the class means concurrent first callers
 * build it once.
 */
package com.sysalor.editor.manager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import app.common.net.HostRedirect;

public class OkHttpManager {
    public static OkHttpClient okHttpClient;

    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            synchronized (OkHttpManager.class) {
                if (okHttpClient == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // Connecting may take up to 15 s; reads and writes may each stall up to 20 s
                    // before the call fails.
                    builder.connectTimeout(15, TimeUnit.SECONDS);
                    builder.readTimeout(20, TimeUnit.SECONDS);
                    builder.writeTimeout(20, TimeUnit.SECONDS);
                    builder.retryOnConnectionFailure(true);
                    // Added as an application interceptor, so it runs on every request made
                    // through this client.
                    builder.addInterceptor(new HostRedirect());
                    okHttpClient = builder.build();
                }
            }
        }
        return okHttpClient;
    }
}
