/*
 * Runs a server-side cutout of a bitmap, falling back to on-device cutting. serviceCut builds one
 * Rx chain: uploadImage posts the bitmap as multipart parts, onUploadResponse polls the returned
 * key every 1.5 s or hands over to LocalCutoutRepository, and downloadResult turns the last poll
 * response into a bitmap. Any error in the chain ends in fallbackToLocal, which blocks on the
 * local cut. The poll counter lives on a repository instance that shouldStopPolling mutates, so
 * each chain needs its own instance.
 */
package com.sysalor.aiservice.repository.cutout

import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ApiService
import com.sysalor.aiservice.util.addParts
import com.sysalor.aiservice.api.ServiceApis
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AIServiceBean
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.repository.multipart.energy.CutoutMultipartImpl
import com.sysalor.aiservice.util.CutoutBitmapUtil
import com.sysalor.aiservice.util.analysis
import com.sysalor.net.RetrofitClient
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ServiceCutoutRepository {
    companion object {
        const val TAG: String = "抠图"

        @JvmStatic
        val INSTANCE: ServiceCutoutRepository by lazy { ServiceCutoutRepository() }

        private fun uploadImage(
            srcBitmap: Bitmap,
            isVip: Boolean,
            url: String,
            emitter: ObservableEmitter<Observable<AIServiceBean>>
        ) {
            // The builder from ServiceConfigs gets the cutout parts built for this bitmap and VIP
            // flag appended before the request is made.
            val multipartBuilder = ServiceConfigs.publicMultipartBodyBuilder
            val multipartBodyParts = CutoutMultipartImpl(
                bitmap = srcBitmap,
                options = AiServiceOptions(isVip = isVip)
            ).getMultipartBodyParts()

            multipartBuilder.addParts(multipartBodyParts)

            // flaten 后取值
            emitter.onNext(
                RetrofitClient.instance.getService(ApiService::class.java)
                    .uploadImageToService(url, multipartBuilder.build().parts())
            )
            // The stream emits the request Observable itself, not its result, so the next flatMap
            // subscribes to it. Completing here ends the outer stream after that one item.
            emitter.onComplete()
        }

        private fun onUploadResponse(
            srcBitmap: Bitmap,
            instance: ServiceCutoutRepository,
            startTime: Long,
            response: AIServiceBean,
        ): ObservableSource<Bitmap> {
            // Success needs both code 0 and a non-empty content, because content is the key that
            // is polled later. For example, code 0 with empty content takes the local branch.
            return if (response.code == 0 && !TextUtils.isEmpty(response.content)) {
                analysis(AIServiceLib.context,"抠图图片上传成功")
                Log.d(TAG, "上传图片成功，进入排队， 开始获取图片-----")
                // poll the service for the result every 1.5 s
                Observable.interval(1500, TimeUnit.MILLISECONDS, Schedulers.io())
                    .flatMap {
                        fetchImageByKey(response, it)
                    }.takeUntil {
                        // takeUntil emits the response that passed the check, then completes and
                        // cancels the interval. flatMap keeps sending a request on every tick even
                        // while earlier ones are still pending.
                        shouldStopPolling(instance, it)
                    }.last(
                        AIServiceBean(
                            405,
                            System.currentTimeMillis(),
                            "",
                            "次数超时", false,
                        )
                    ).toObservable()
                    .flatMap {
                        // last keeps only the final polled response, so the 405 bean is used only
                        // if polling completes with no response at all.
                        downloadResult(srcBitmap,startTime,it)
                    }
            } else {
                Log.d(TAG, "上传成功:message :${response.message}")
                Log.d(TAG, "服务器排队失败， 使用本地抠图")
                LocalCutoutRepository.INSTANCE.localCut(srcBitmap)
            }
        }

        private fun fetchImageByKey(
            response: AIServiceBean,
            tick: Long
        ): ObservableSource<AIServiceBean> {
            // The tick is ignored; every poll asks for the same key from the upload response.
            return ServiceApis.getServiceImageByKey(response.content)
        }

        // stops once the result is ready, after 22 attempts, or on code 410
        private fun shouldStopPolling(
            instance: ServiceCutoutRepository,
            it: AIServiceBean
        ): Boolean {
            // takeUntil calls this once per poll response, so the count equals the responses seen.
            // With 1.5 s ticks, the 22nd request goes out about 33 s after the upload succeeds.
            instance.attemptCount++
            Log.d(
                TAG,
                "获取图片次数:${instance.attemptCount}, " +
                        "当前状态:${it.code}," +
                        " message :${it.message}"
            )
            // Example: code 0 with empty content at attempt 5 keeps polling, while the same result
            // at attempt 22 stops. Code 410 stops at any attempt.
            return if (it.code == 0 && !TextUtils.isEmpty(it.content)
            ) true else instance.attemptCount == 22 || it.code == 410
        }

        private fun downloadResult(
            srcBitmap: Bitmap,
            startTime: Long,
            it: AIServiceBean
        ): ObservableSource<Bitmap> {
            // 405 is the code of last's default bean. It is only counted here and then still goes
            // through the empty-content check.
            if (it.code == 405){
                analysis(AIServiceLib.context,"抠图超时退出")
            }
            Log.d(TAG, "获取图片message:${it.message}")
            Log.d(TAG, "获取图片成功:${it.content}")
            return if (TextUtils.isEmpty(it.content)) {
                Log.d(TAG, "获取图片失败，使用本地抠图服务")
                LocalCutoutRepository.INSTANCE.localCut(srcBitmap)
            } else {
                analysis(AIServiceLib.context,"抠图服务器完成")
                // Elapsed time runs from the serviceCut call, so it includes upload, queueing and
                // download. For example, 12,700 ms gives tick 12, because integer division drops
                // the remainder.
                ServiceApis.downloadFileAsBitmap(srcBitmap, it.content, "抠图成功", successFunction = {
                    analysis(AIServiceLib.context,"皮卡处理成功")
                    val time = System.currentTimeMillis() - startTime
                    val tick = (time / 1000)
                    analysis(AIServiceLib.context,"抠图耗时_$tick")

                },            errorFunction = {
                    analysis(AIServiceLib.context, "抠图失败")
                    LocalCutoutRepository.INSTANCE.localCut(srcBitmap)
                }          )
            }
        }

        private fun fallbackToLocal(
            srcBitmap: Bitmap,
            throwable: Throwable
        ): Bitmap {
            // onErrorReturn calls this for an error anywhere upstream, and blockingFirst holds the
            // current thread until the local cut emits.
            analysis(AIServiceLib.context, "抠图失败")
            val localCutout =
                LocalCutoutRepository.INSTANCE.localCut(srcBitmap).blockingFirst()
            throwable.printStackTrace()
            Log.d(TAG, "使用本地抠图 onErrorReturn throwable:${throwable.message}")
            // When onErrorReturn's function throws, the subscriber receives an error instead of a
            // bitmap.
            if (!CutoutBitmapUtil.isUseful(localCutout)) {
                throw java.lang.Exception("invalid bitmap!!")
            }
            return localCutout
        }

        private fun passThrough(it: Observable<AIServiceBean>): ObservableSource<AIServiceBean> {
            // Returning the emitted request lets flatMap subscribe to it and forward its
            // AIServiceBean.
            return it

        }
    }

    /**
     * Incremented by shouldStopPolling for each poll response of the call that polls with this
     * instance.
     */
    private var attemptCount = 0

    fun serviceCut(
        bitmap: Bitmap,
        isVip: Boolean
    ): Observable<Bitmap> {
    val startTime: Long = System.currentTimeMillis()
        // Reset; each call polls with its own instance so the 22-poll limit counts from that call.
        attemptCount = 0
        val makeUrl = ServiceApis.getUrl("v1/upload")
    Log.d(TAG, "使用服务器抠图")
        analysis(AIServiceLib.context, "抠图图片上传")
    return Observable
        .create<Observable<AIServiceBean>> {
            uploadImage(
                bitmap,
                isVip,
                makeUrl,
                it
            )
        }
        .flatMap { passThrough(it) }
        .flatMap { onUploadResponse(bitmap, ServiceCutoutRepository(), startTime, it) }
        .onErrorReturn { fallbackToLocal(bitmap, it) }
    }
}
