/*
 * Lazily creates one shared Retrofit instance on top of the shared OkHttpClient, with RxJava2 call
 * adapters and Gson conversion. ApiService proxies are created from that instance on each request
 * for a service.
 */
package com.sysalor.editor.manager;

import com.sysalor.common.BaseContext;
import com.sysalor.editor.api.ApiService;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    public static Retrofit retrofit;

    /**
     * baseUrl only takes effect on the first call; every later call gets the instance built with
     * that first URL, whatever argument it passes.
     */
    public static Retrofit getRetrofit(String baseUrl) {
        if (retrofit == null) {
            synchronized (RetrofitManager.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(OkHttpManager.getOkHttpClient())
                            .build();
                }
            }
        }
        return retrofit;
    }

    public static ApiService getService(String baseUrl){
        // Each call creates a new ApiService proxy; only the Retrofit instance is shared.
        return getRetrofit(baseUrl).create(ApiService.class);
    }

    public static ApiService getService(){
        // Uses the base URL held by the BaseContext instance, which matters only if this is the
        // first Retrofit access.
        return getRetrofit(BaseContext.Companion.getInstance().getBaseUrl()).create(ApiService.class);
    }
}
