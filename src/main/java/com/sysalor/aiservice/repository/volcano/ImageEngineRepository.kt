/*
 * Runs one remote image job and returns an AiServiceResultBean. It uploads the image parts, uses
 * the returned key to fetch the result, then downloads the result file so that contentPath holds a
 * local path. A single private suspend method does all the work on Dispatchers.IO under the
 * timeout set in AiServiceOptions. The two public methods differ only in the URL they pass. Each
 * stage fires an optional analytics event named in the options.
 */
package com.sysalor.aiservice.repository.volcano

import android.content.Context
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ApiService
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.api.ServiceApis
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.util.addParts
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.CutoutAppUtil
import com.sysalor.aiservice.util.log
import com.sysalor.net.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class ImageEngineRepository {
    companion object {
        const val TAG = "AiService"

        /**
         * Lazily created shared instance; the class keeps no fields of its own.
         */
        val INSTANCE: ImageEngineRepository by lazy {
            ImageEngineRepository()
        }
    }

    /** Steps whose event is null in the options are not logged. */
    private fun analysis(context: Context, event: String?) {
        if (event != null) com.sysalor.aiservice.util.analysis(context, event)
    }

    /**
     * 图片服务工作流的调用
     *   上传图片
     *   获取图片
     */
    private suspend fun startService(
        url: String,
        options: AiServiceOptions,
        multipart: Multipart,
    ): AiServiceResultBean =
        withContext(Dispatchers.IO) {
            // Read only for the duration event sent after a successful run.
            val startTime = System.currentTimeMillis()
            log(TAG, "超时时间${options.timeout}")
            // A null result here means the timeout elapsed; that null drives the timeout event and
            // the Fail() fallback at the end.
            val aiServiceResultBean = withTimeoutOrNull(options.timeout) {
                try {
                    var aiServiceResultBean: AiServiceResultBean

                    //需要根据接口鉴权，生成随机字符
                    val serviceUUID = multipart.aiFunType()
                    // ServiceApis is updated before the path is built and the upload is sent, so
                    // this call's request uses this call's aiFunType value.
                    ServiceApis.updateServiceUUID(serviceUUID)

                    analysis(AIServiceLib.getContext(), options.startServiceAnal)

                    val path = ServiceApis.getUrl(url, multipart.aiFunType())

                    val multipartBodyBuilder = ServiceConfigs.publicMultipartBodyBuilder
                    // The built body's parts are what actually get uploaded.
                    multipartBodyBuilder.addParts(multipart.getMultipartBodyParts())

                    log(TAG, "开始上传图片")

                    val aiServiceBean = RetrofitClient.getInstance().getService(ApiService::class.java)
                        .uploadImageToService0(path, multipartBodyBuilder.build().parts())

                    aiServiceBean.let { serviceBean ->
                        if (serviceBean.code == ErrorCode.SUCCESS && serviceBean.content.isNotEmpty()) {
                            analysis(AIServiceLib.getContext(), options.uploadSuccessAnal)

                            log(TAG, "上传图片成功，进入排队， 开始获取图片-----")

                            aiServiceResultBean = ServiceApis.getServiceResultByKey(serviceBean.content, multipart.aiFunType())
                            // A failed fetch is returned unchanged, with no download.
                            if (aiServiceResultBean.errorCode != ErrorCode.SUCCESS)  //失败，返回
                                aiServiceResultBean
                            else {
                                analysis(AIServiceLib.getContext(), options.successGetResultAnal)

                                val fileName = CutoutAppUtil.getUrlFileName(
                                    aiServiceResultBean.contentPath
                                )

                                log(TAG, "获取图片链接成功开始下载")
                                // A null file name is passed as "" to the download.
                                val path = ServiceApis.downloadFile(
                                    aiServiceResultBean.contentPath,
                                    fileName ?: ""
                                )

                                if (path != null) {
                                    log(TAG, "图片下载完成")
                                    analysis(AIServiceLib.getContext(), options.endServiceAnal)
                                }
                                // errorCode stays SUCCESS even when the download returns null,
                                // leaving contentPath empty, so callers must check contentPath
                                // too.
                                aiServiceResultBean.contentPath = path ?: ""
                                aiServiceResultBean
                            }
                        } else {
                            log(TAG, "上传成功:message :" + serviceBean.message)
                            log(TAG, "服务器排队失败")
                            // Rejected upload: the server's code and message are kept, with an
                            // empty path.
                            aiServiceResultBean =
                                AiServiceResultBean(serviceBean.code, serviceBean.message, "")
                            aiServiceResultBean
                        }
                    }

                } catch (e: Throwable) {
                    e.printStackTrace()
                    // Any exception in these steps becomes OTHER_ERROR carrying its message.
                    AiServiceResultBean(ErrorCode.OTHER_ERROR, e.message ?: "", "")
                }
            }

            if (aiServiceResultBean == null) {
                //超时
                analysis(AIServiceLib.getContext(), options.timeoutAnal)
            }

            // 任务失败埋点数据
            if (aiServiceResultBean != null && aiServiceResultBean.errorCode != ErrorCode.SUCCESS) {
                analysis(AIServiceLib.getContext(), options.jobFailAnal)

            }

            if (aiServiceResultBean != null && aiServiceResultBean.errorCode == ErrorCode.SUCCESS) {
                // 任务成功
                val runTimeTemp: Double =
                    ((System.currentTimeMillis() - startTime) / 1000.0)
                // Seconds are rounded with Math.rint, so 12.6 s gives 13 and the event is
                // prefix_耗时_13. With no prefix, the event is null and nothing is logged.
                val rundimes = Math.rint(runTimeTemp).toInt()
                analysis(
                    AIServiceLib.getContext(),
                    options.jobTimePrefixAnal?.let { it + "_" + "耗时" + "_" + rundimes }
                )
            }

            // Timeout (null) becomes the generic Fail() result.
            aiServiceResultBean ?: AiServiceResultBean.Fail()
        }

    suspend fun startEnergyService(
        url: String,
        options: AiServiceOptions,
        multipart: Multipart,
    ): AiServiceResultBean =
        startService(url, options, multipart)

    /**
     * Same workflow with the upload path fixed to "v4/upload".
     */
    suspend fun startVolcanoService(
        options: AiServiceOptions,
        multipart: Multipart,
    ): AiServiceResultBean =
        startService("v4/upload", options, multipart)
}
