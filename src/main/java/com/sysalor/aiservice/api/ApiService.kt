package com.sysalor.aiservice.api

import com.sysalor.aiservice.bean.AIServiceBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * The AI server's endpoints. Every call takes the full URL (see ServiceApis.getUrl), so the client's own base URL
 * is not used. Suspend calls return the parsed body, and a non-2xx response throws.
 */
interface ApiService {

    /** The server's UUID for this client, in content. */
    @GET
    suspend fun getAiServiceUUID(@Url url: String, @QueryMap params: Map<String, String>): AIServiceBean

    /** Uploads the form; content holds the key of the queued job. */
    @Multipart
    @POST
    fun uploadImageToService(@Url url: String, @Part parts: List<MultipartBody.Part>): Observable<AIServiceBean>

    /** Same as [uploadImageToService], for coroutines. */
    @Multipart
    @POST
    suspend fun uploadImageToService0(@Url url: String, @Part parts: List<MultipartBody.Part>): AIServiceBean

    /** The state of a job; once done, content holds the result's URL. */
    @GET
    suspend fun getServiceResult(@Url url: String): AIServiceBean

    /** Same as [getServiceResult], as an Observable. */
    @GET
    fun getServiceImage(@Url url: String): Observable<AIServiceBean>

    @Streaming
    @GET
    suspend fun downLoadFile(@Url url: String?): ResponseBody

    @Streaming
    @GET
    fun downLoadFileObservable(@Url url: String): Observable<ResponseBody>
}
