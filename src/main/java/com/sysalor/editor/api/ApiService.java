/*
 * Retrofit interface whose methods each return an RxJava Observable that runs its GET when
 * subscribed; the three theme calls send every map entry as a query parameter.
 */
package com.sysalor.editor.api;

import com.sysalor.editor.bean.FontListItemBean;
import com.sysalor.material.bean.ThemePkg;

import java.util.Map;

import okhttp3.ResponseBody;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {
    @GET("appMagicCutApi/v1.0.0/theme")
    Observable<FontListItemBean> getTheme100(@QueryMap Map<String,String> params);

    @GET("appMagicCutApi/v1.0.0/themePackage")
    Observable<ThemePkg> getThemePkg100(@QueryMap Map<String,String> params);

    @GET("appMagicCutApi/v1.0.4/themePackage")
    Observable<ThemePkg> getTheme104(@QueryMap Map<String,String> params);

    /**
     * Streaming hands back the body without buffering it, and the bare GET takes its full address
     * from the url argument.
     */
    @Streaming
    @GET
    Observable<ResponseBody> downLoadFile(@Url String url);
}
