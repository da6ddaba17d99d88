package com.sysalor.googlepay.api

import com.sysalor.common.BaseContext
import com.sysalor.googlepay.db.entity.GooglePayVipInfoBean
import com.sysalor.googlepay.db.repository.GooglePayDbRepository
import com.sysalor.googlepay.db.repository.GooglePayVerifyVipInfoRepository
import com.sysalor.net.RetrofitClient
import com.google.gson.JsonObject
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The server's answer to a purchase verification: [retCode] 1 means verified, and then
 * [vip_status] and [notification_type] (the store's subscription notification type) are valid.
 */
class VerifySubscriptionResponse(
    val retCode: Int = 0,
    val vip_status: Int = 0,
    val notification_type: Int = 0
)

/**
 * Purchase endpoints of the app's API server. The shared request parameters
 * (BaseContext.defaultParamsMap) go with every call.
 */
interface GooglePayService {

    @FormUrlEncoded
    @POST("appMagicCutApi/v1.0.0/verifyPurchase")
    suspend fun verifyPurchase(
        @FieldMap params: Map<String, String>,
        @Field("orderId") orderId: String,
        @Field("productId") productId: String,
        @Field("purchaseTime") purchaseTime: String,
        @Field("purchaseToken") purchaseToken: String
    ): VerifySubscriptionResponse

    @FormUrlEncoded
    @POST("appMagicCutApi/v1.0.0/reportPurchase")
    suspend fun reportPurchase(
        @FieldMap params: Map<String, String>,
        @Field("orderId") orderId: String,
        @Field("productId") productId: String,
        @Field("purchaseTime") purchaseTime: String,
        @Field("purchaseToken") purchaseToken: String,
        @Field("payload") payload: String,
        @Field("productType") productType: Int
    ): JsonObject
}

/** Verifying, storing and reporting the app's Google Play purchases. */
class GooglePayApi private constructor() {

    companion object {
        val instance: GooglePayApi by lazy { GooglePayApi() }

        /** The endpoints, with the shared request parameters filled in. */
        val api: Api = Api()
    }

    /** [GooglePayService] calls that add the shared request parameters themselves. */
    class Api internal constructor() {
        private val service: GooglePayService
            get() = RetrofitClient.instance.getService(GooglePayService::class.java)

        suspend fun verifyPurchase(
            orderId: String,
            productId: String,
            purchaseTime: String,
            purchaseToken: String
        ): VerifySubscriptionResponse = service.verifyPurchase(
            BaseContext.instance.defaultParamsMap, orderId, productId, purchaseTime, purchaseToken
        )

        suspend fun reportPurchase(
            orderId: String,
            productId: String,
            purchaseTime: String,
            purchaseToken: String,
            payload: String,
            productType: Int
        ): JsonObject = service.reportPurchase(
            BaseContext.instance.defaultParamsMap,
            orderId, productId, purchaseTime, purchaseToken, payload, productType
        )
    }

    /** Verifies each purchase with the server and stores the result. */
    suspend fun saveVipInfos(list: List<GooglePayVipInfoBean>) {
        GooglePayVerifyVipInfoRepository.instance.verifyVipInfo(list)
    }

    /** Verifies again every purchase stored on this device. */
    suspend fun syncPurchases() {
        val stored = GooglePayDbRepository.getDatabase().getVipInfos()
        if (stored.isNotEmpty()) {
            GooglePayVerifyVipInfoRepository.instance.verifyVipInfo(stored)
        }
    }

    /** Tells the server about a purchase; [purchaseTime] is in milliseconds, as text. */
    suspend fun reportPurchase(
        orderId: String,
        productId: String,
        purchaseTime: String,
        purchaseToken: String,
        payload: String,
        productType: Int
    ) {
        api.reportPurchase(orderId, productId, purchaseTime, purchaseToken, payload, productType)
    }
}
