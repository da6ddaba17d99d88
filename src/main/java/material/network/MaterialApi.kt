/*
 * Retrofit endpoints for the material center, resolved against the base URL in
 * MaterialRetrofitClient. addFavor is a suspend call that returns the raw body; downLoadFile takes
 * a full URL through @Url, and @Streaming keeps its body from being buffered in memory.
 */
package material.network

import com.sysalor.material.bean.Theme
import com.sysalor.material.bean.ThemePkg
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

interface MaterialApi {
    /**
     * 素材中心 主题种类接口
     */
    @GET("appMagicCutApi/v1.0.1/themePackage")
    fun getThemePackage(@QueryMap params: Map<String, String>): Observable<ThemePkg>

    /**
     * This is the same resource as getThemePackage under a later version path, sent by POST as
     * form fields instead of a query.
     */
    @POST("appMagicCutApi/v1.0.4/themePackage")
    @FormUrlEncoded
    fun postThemePackage(@FieldMap map: Map<String, String>): Observable<ThemePkg>

    /**
     * 素材中心 主题列表接口
     */
    @POST("appMagicCutApi/v1.0.1/theme")
    @FormUrlEncoded
    fun getTheme(@FieldMap params: Map<String, String>): Observable<Theme>

    /**
     * 推荐/喜爱 喜爱/取消喜爱
     */
    @POST("appMagicCutApi/v1.0.0/favor")
    @FormUrlEncoded
    suspend fun addFavor(@FieldMap map: Map<String, String>): ResponseBody

    /**
     * 素材文件下载
     */
    @Streaming
    @GET
    fun downLoadFile(@Url fileUrl: String): Observable<ResponseBody>

}
