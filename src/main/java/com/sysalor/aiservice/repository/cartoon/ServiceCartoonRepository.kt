/*
 * Turns a bitmap into a cartoon version through a remote service and exposes it as an
 * Observable<Bitmap>. serviceCartoon wraps uploadImage in Observable.create, flattens the request
 * it emits, and hands the upload reply to pollResult, which polls for the result by key and
 * downloads the finished image. When the upload or the final poll yields no content, the original
 * bitmap is emitted instead. Any error in the chain is also replaced by the original bitmap,
 * unless CutoutBitmapUtil reports it unusable.
 */
package com.sysalor.aiservice.repository.cartoon

import android.annotation.SuppressLint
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
import com.sysalor.aiservice.repository.cutout.LocalCutoutRepository
import com.sysalor.aiservice.repository.multipart.energy.CartoonMultipartImpl
import com.sysalor.aiservice.util.CutoutBitmapUtil
import com.sysalor.aiservice.util.analysis
import com.sysalor.net.RetrofitClient
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class ServiceCartoonRepository {
    companion object {

        const val TAG = "卡通特效"
        val INSTANCE by lazy {
            ServiceCartoonRepository()
        }

        /**
         * Emits one item, the request Observable for the upload, then completes; a throw while
         * building the body or the service call goes to onError instead. The multipart parts come
         * from CartoonMultipartImpl, built with the VIP flag from AIServiceLib.
         */
        private fun uploadImage(
            bitmap: Bitmap,
            url: String,
            emitter: ObservableEmitter<Observable<AIServiceBean>>
        ) {
            try {
                val builder = ServiceConfigs.getPublicMultipartBodyBuilder()

                val cartoonMultipartImpl = CartoonMultipartImpl(
                    bitmap, 4, AiServiceOptions(AIServiceLib.isVip)
                )

                builder.addParts(cartoonMultipartImpl.getMultipartBodyParts())

                emitter.onNext(
                    RetrofitClient.instance.getService(ApiService::class.java)
                        .uploadImageToService(
                            url,
                            builder.build().parts()
                        )
                )
                emitter.onComplete()
            } catch (e: Throwable) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }

        /**
         * Code 0 with non-empty content means the upload was accepted and content is the key used
         * for polling; anything else skips polling entirely.
         */
        private fun pollResult(
            bitmap: Bitmap,
            repository: ServiceCartoonRepository,
            cartoonBean: AIServiceBean
        ) =
            Log.d(TAG, "code = ${cartoonBean.code}").run {
                Log.d(TAG, "content = ${cartoonBean.content}")
                if (cartoonBean.code == 0 && !TextUtils.isEmpty(cartoonBean.content)) {
                    Log.d(TAG, "上传图片成功")

                    var polls = 0
                    // Ticks every 1.5 s on the io scheduler and fetches the result by key on each
                    // tick; 22 polls means about 33 s of ticks when no success or 410 comes first.
                    // The interval never completes on its own, so takeUntil is what ends the
                    // stream.
                    Observable.interval(1500, TimeUnit.MILLISECONDS, Schedulers.io()) //这里用io调度器看自己需要不需要
                        .flatMap {
                            return@flatMap ServiceApis.getServiceImageByKey(cartoonBean.content)
                        }
                        .takeUntil {
                            // Counts responses rather than ticks and is incremented before the
                            // check, so on the 22nd response polls is 22 and that response is
                            // passed on whatever its code.
                            polls++

                            Log.d(
                                TAG,
                                "获取图片次数:" + polls + ", 当前状态:" + it.code + ", message :" + it.message
                            )

                            // 成功、已查询 22 次或返回 410 时停止轮询
                            (it.code == 0 && !TextUtils.isEmpty(it.content)) ||
                                    (polls == 22) ||
                                    it.code == 410
                        }
                        .last(
                            AIServiceBean(
                                405,
                                System.currentTimeMillis(),
                                "",
                                "次数超时",
                                false
                            )
                        )
                        .toObservable()
                        .flatMap {
                            Log.d(TAG, "获取图片message:" + it.message)
                            Log.d(TAG, "获取图片成功:" + it.content)
                            // Only content decides the branch: a last response with empty content,
                            // or the default from last, maps to the original bitmap, while any
                            // response with non-empty content is downloaded.
                            if (TextUtils.isEmpty(it.content)) {
                                Log.d(TAG, "获取图片失败")
                                //直接原图
                                return@flatMap Observable.just(bitmap)
                            } else {
                                analysis(
                                    AIServiceLib.context,
                                    "卡通服务器完成"
                                )
                                // The first lambda records a success event and the second runs a
                                // local cutout of the original bitmap; when each one runs is up to
                                // ServiceApis.
                                return@flatMap ServiceApis.downloadFileAsBitmap(
                                    bitmap,
                                    it.content,
                                    "卡通成功",
                                    { analysis(AIServiceLib.context, "皮卡处理成功") },
                                    { LocalCutoutRepository.INSTANCE.localCut(bitmap) },
                                    3
                                )
                            }
                        }
                } else {
                    //直接原图
                    Log.d(TAG, "获取失败")
                    Observable.just(bitmap)
                }
            }
    }

    private var pollCount: Int = 0

    /**
     * The log, the URL build and the analytics call run as soon as this is called; the upload and
     * the polling start only when the returned Observable is subscribed.
     */
    @SuppressLint("CheckResult")
    fun serviceCartoon(bitmap: Bitmap): Observable<Bitmap> {
        timber.log.Timber.tag(TAG).d("使用服务器进行卡通特效制作")

        // This field is reset here on each call. Each poll keeps its own count, so overlapping
        // calls do not affect each other's polling.
        pollCount = 0

        //上传图片
        val baseUrl = ServiceApis.getUrl("v1/animeAvatar")

        analysis(
            AIServiceLib.context,
            "卡通图片上传"
        )

        // uploadImage emits the request Observable itself, and the first flatMap subscribes to it.
        // An exception while building the request is printed and passed downstream as an error.
        return Observable.create<Observable<AIServiceBean>> {
            uploadImage(bitmap, baseUrl, it)
        }
            .flatMap { it }
            .flatMap {
                pollResult(bitmap, this@ServiceCartoonRepository, it)
            }
            .onErrorReturn {
                Log.d(TAG, "mes = " + it.message)
                if (!CutoutBitmapUtil.isUseful(bitmap)) {
                    throw Exception("invalid bitmap!!")
                }
                bitmap
            }
    }
}
