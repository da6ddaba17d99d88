package com.sysalor.net

import app.common.net.ApiConfig
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import app.common.net.HostRedirect
import timber.log.Timber

/**
 * Retrofit client for the app's API server (Gson bodies, RxJava 2 and suspend calls). The base URL
 * is read from [ApiConfig.baseUrl] when a service is created; if it has changed since the last
 * build, Retrofit is built again for the new URL. RxJava calls run on the IO scheduler. With
 * [ApiConfig.isDebug] each request is logged.
 */
class RetrofitClient private constructor() {

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(HostRedirect())
        .addInterceptor { chain ->
            val request = chain.request()
            val response = chain.proceed(request)
            if (ApiConfig.isDebug) {
                Timber.tag("RetrofitClient").d("%s %s -> %d", request.method(), request.url(), response.code())
            }
            response
        }
        .build()

    @Volatile
    private var retrofit: Retrofit? = null

    private fun retrofit(): Retrofit {
        val baseUrl = ApiConfig.baseUrl
        synchronized(this) {
            val current = retrofit
            if (current != null && current.baseUrl().toString() == baseUrl) {
                return current
            }
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build()
                .also { retrofit = it }
        }
    }

    fun <T> create(service: Class<T>): T = retrofit().create(service)

    fun <T> getService(service: Class<T>): T = create(service)

    companion object {
        val instance: RetrofitClient by lazy { RetrofitClient() }

        @JvmName("instanceOf")
        fun getInstance(): RetrofitClient = instance
    }
}
