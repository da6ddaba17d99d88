/*
 * Declares the Retrofit endpoints the app calls. User and ad calls are suspend functions, while
 * A/B testing, material statistics, remote config and fetches by URL return RxJava Single.
 * QueryMap endpoints put their parameters in the URL, and the FormUrlEncoded POSTs send them as
 * form fields. AnalyticsReporter fills reportMaterialStat with the common parameters plus mId,
 * mType and page.
 */
package app.material

import com.google.gson.JsonObject
import com.prirara.retouch.bean.ad.AdisplayReportBean
import com.prirara.retouch.bean.gallery.PixaBayImageDataBean
import com.prirara.retouch.bean.user.BaseBean
import com.prirara.retouch.bean.user.UserBean
import io.reactivex.Single
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface MagicCutApi {

    @GET("appCameraApi/activeuser")
    suspend fun fetchActiveUser(@QueryMap requestParams: Map<String, String>): BaseBean

    @GET("appCameraApi/createuserid")
    suspend fun createUserId(@QueryMap requestParams: Map<String, String>): UserBean

    @FormUrlEncoded
    @POST("appMagicCutApi/v1.0.0/upAdPostion")
    suspend fun reportAdPosition(@FieldMap params: Map<String, String?>): AdisplayReportBean

    @FormUrlEncoded
    @POST("appMagicCutApi/v1.0.0/abtesting")
    fun reportAbTesting(@FieldMap params: Map<String?, String?>?): Single<JsonObject?>?

    @FormUrlEncoded
    @POST("appMagicCutApi/v1.0.0/reckon")
    fun reportMaterialStat(@FieldMap params: Map<String, String>?, @Field("mId") mId: String?, @Field("mType") mType: Int, @Field("page") page: String?): Single<BaseBean>

    /**
     * The app's remote config: {"keyInfo": [{"key": "value", ...}, ...]}.
     */
    @GET("appMagicCutApi/v1.0.0/remoteConfig")
    fun getRemoteConfig(@QueryMap requestParams: Map<String, String>): Single<JsonObject>

    @GET
    fun fetchByUrl(@Url url: String): Single<PixaBayImageDataBean?>?
}
