package com.sysalor.aiservice.bean

import android.graphics.Bitmap

/**
 * Settings of one AI service job: whether the user is VIP (decides the flag sent with the upload),
 * the analytics events logged at each step of the job (a null event is not logged), how long the
 * job may take in milliseconds, and the format the bitmap is uploaded in.
 *
 * @param startServiceAnal logged when the image upload starts
 * @param uploadSuccessAnal logged when the upload is accepted and the job is queued
 * @param successGetResultAnal logged when the server has finished the job
 * @param endServiceAnal logged when the result has been downloaded
 * @param timeoutAnal logged when the job runs out of [timeout]
 * @param jobTimePrefixAnal prefix of the "<prefix>_耗时_<seconds>" event logged on success
 * @param jobFailAnal logged when the job ends with an error code
 */
class AiServiceOptions(
    val isVip: Boolean = false,
    val startServiceAnal: String? = null,
    val uploadSuccessAnal: String? = null,
    val successGetResultAnal: String? = null,
    val endServiceAnal: String? = null,
    val timeoutAnal: String? = null,
    val jobTimePrefixAnal: String? = null,
    val jobFailAnal: String? = null,
    val timeout: Long = DEFAULT_TIMEOUT,
    val bitmapCompress: Bitmap.CompressFormat = Bitmap.CompressFormat.WEBP
) {
    companion object {
        const val DEFAULT_TIMEOUT = 60_000L
    }
}
