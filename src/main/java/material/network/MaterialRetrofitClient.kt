/*
 * Builds one shared Retrofit lazily under a class lock, with RxJava2 call adapters, Gson
 * conversion and the app's OkHttp client, and hands out MaterialApi proxies from it.
 */
package material.network

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import app.config.AppConfig
import com.sysalor.editor.manager.OkHttpManager
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object MaterialRetrofitClient {
    @JvmField
    var retrofit: Retrofit? = null

    @JvmStatic
    val api: MaterialApi
        get() {
            // The base URL is read on every access but used only on the first build; a later
            // change takes effect only if retrofit is set back to null.
            val baseUrl = AppConfig.getBaseUrl()

            if (retrofit == null) {
                synchronized(MaterialRetrofitClient::class.java) {
                    if (retrofit == null) {
                        retrofit = Retrofit.Builder()
                            .baseUrl(baseUrl)
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .addConverterFactory(GsonConverterFactory.create())
                            .client(OkHttpManager.getOkHttpClient())
                            .build()
                    }
                }
            }
            return retrofit!!.create(MaterialApi::class.java)
        }

    /**
     * The same service as api, over the same shared retrofit.
     */
    @JvmStatic
    val apiService: MaterialApi
        get() = api
}
