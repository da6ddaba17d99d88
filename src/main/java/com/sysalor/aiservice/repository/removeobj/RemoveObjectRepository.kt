/*
 * Removes a marked object from a photo, either on the device through CGEFaceTracker inpainting or
 * through a remote service. serviceRemoveObject is the entry point for the remote path. It uploads
 * a downscaled source and mask, polls for the result by key, downloads it and pastes only the
 * masked region back onto a full-size canvas. It uses the local repair instead when the network is
 * unavailable, the upload is refused, polling ends without content, or the chain errors.
 * localInpaint and localRemoveObject run the same local pipeline, one as an Observable and one as
 * a suspend call that returns null on failure.
 */
package com.sysalor.aiservice.repository.removeobj

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ApiService
import com.sysalor.aiservice.api.ServiceApis
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AIServiceBean
import com.sysalor.aiservice.service.LocalAiService
import com.sysalor.aiservice.util.CutoutBitmapUtil
import com.sysalor.common.util.NetworkUtil
import com.sysalor.common.util.RectUtil
import com.sysalor.aiservice.util.analysis
import com.sysalor.net.RetrofitClient
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.wysaid.nativePort.CGEFaceTracker
import timber.log.Timber

/**
 * Shared through INSTANCE; each server request keeps its own poll count, so overlapping requests
 * do not end each other's polling.
 */
class RemoveObjectRepository {
    companion object {
        /**
         * Log tag shared by every log line in this class.
         */
        const val TAG = "消除笔"
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still get a single
         * shared instance.
         */
        val INSTANCE by lazy { RemoveObjectRepository() }
    }

    /**
     * Emits one repaired full-size bitmap and then completes. It errors if the mask is unusable or
     * no region is found. If the inpaint result is unusable, it completes with no item, which
     * blockingFirst callers see as an exception. All work runs on the subscribing thread.
     */
    fun localInpaint(sourceBitmap: Bitmap, maskBitmap: Bitmap): Observable<Bitmap> {
        Timber.tag(TAG).d("使用本地修复")
        return Observable.create<Bitmap> { emitter: ObservableEmitter<Bitmap> ->
            if (!CutoutBitmapUtil.isUseful(maskBitmap)) {
                emitter.onError(Throwable("maskBitmap is null"))
                return@create
            }
            // The caller's bitmap is copied as mutable ARGB_8888, so cropping and inpainting never
            // touch the original.
            val sourceCopyBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
            val cgeFaceTracker = CGEFaceTracker.createFaceTracker()
            // The finally block releases the tracker on every exit, including the return@create
            // paths and thrown exceptions.
            try {
            val rectMask = cgeFaceTracker.getROI(AIServiceLib.getContext(), maskBitmap)
            // rectMask bounds the masked pixels, and RectUtil.scale with 3f and the mask's size
            // gives the wider region handed to the inpainter. Both rects are in mask coordinates
            // and are also used to crop the source, so source and mask must share a size for the
            // crops to line up.
            val rectSourceRoi = RectUtil.scale(rectMask, 3f, maskBitmap.width, maskBitmap.height)
            // A null rect or any zero width or height ends in an error rather than a crop of an
            // empty region.
            if (CutoutBitmapUtil.isUseful(maskBitmap) && rectMask != null && rectSourceRoi != null &&
                rectMask.width() != 0 && rectSourceRoi.width() != 0 && rectMask.height() != 0 && rectSourceRoi.height() != 0
            ) {
                val roiMaskBitmap: Bitmap = CutoutBitmapUtil.cropBitmap(maskBitmap, rectSourceRoi)
                val roiSourceCopyBitmap = CutoutBitmapUtil.cropBitmap(sourceCopyBitmap, rectSourceRoi)

                // Only the cropped region is inpainted, so the native work scales with the marked
                // area and not with the whole photo.
                val repairBitmap = cgeFaceTracker.inpaint(roiSourceCopyBitmap, roiMaskBitmap)
                // An unusable result completes the stream with no item and no error.
                if (!CutoutBitmapUtil.isUseful(repairBitmap)) {
                    emitter.onComplete()
                    return@create
                }

                val sourceCopyBitmap2: Bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
                val fixBitmap = CutoutBitmapUtil.fixBitmap(sourceCopyBitmap2, repairBitmap, rectSourceRoi)
                val cropBitmap = CutoutBitmapUtil.cropBitmap(fixBitmap, rectMask)

                // The two-step paste confines the change to rectMask. The repaired region is
                // placed at rectSourceRoi, only its rectMask part is cut out, and that part is
                // pasted at rectMask on the fresh copy.
                emitter.onNext(CutoutBitmapUtil.fixBitmap(sourceCopyBitmap2, cropBitmap, rectMask))
                emitter.onComplete()
            } else {
                emitter.onError(Throwable("mask bitmap or rect is null"))
            }
            } finally {
                cgeFaceTracker.release()
            }
        }
    }

    /**
     * Same pipeline as localInpaint, but it runs directly in the caller's coroutine and returns
     * null for an unusable mask, a missing or empty region, or an unusable inpaint result. The
     * tracker is released before each of those returns.
     */
    suspend fun localRemoveObject(
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap
    ): Bitmap? {
        if (!CutoutBitmapUtil.isUseful(maskBitmap)) {
            return null
        }
        val sourceCopyBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val cgeFaceTracker = CGEFaceTracker.createFaceTracker()
        val rectMask = cgeFaceTracker.getROI(AIServiceLib.getContext(), maskBitmap)
        val rectSourceRoi = RectUtil.scale(rectMask, 3f, maskBitmap.width, maskBitmap.height)
        if (CutoutBitmapUtil.isUseful(maskBitmap) && rectMask != null && rectSourceRoi != null &&
            rectMask.width() != 0 && rectSourceRoi.width() != 0 && rectMask.height() != 0 && rectSourceRoi.height() != 0
        ) {
            val roiMaskBitmap: Bitmap = CutoutBitmapUtil.cropBitmap(maskBitmap, rectSourceRoi)
            val roiSourceCopyBitmap = CutoutBitmapUtil.cropBitmap(sourceCopyBitmap, rectSourceRoi)

            val repairBitmap = cgeFaceTracker.inpaint(roiSourceCopyBitmap, roiMaskBitmap)
            if (!CutoutBitmapUtil.isUseful(repairBitmap)) {
                cgeFaceTracker.release()
                return null
            }

            val sourceCopyBitmap2: Bitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
            val fixBitmap = CutoutBitmapUtil.fixBitmap(sourceCopyBitmap2, repairBitmap, rectSourceRoi)
            val cropBitmap = CutoutBitmapUtil.cropBitmap(fixBitmap, rectMask)

            cgeFaceTracker.release()
            return CutoutBitmapUtil.fixBitmap(sourceCopyBitmap2, cropBitmap, rectMask)
        }
        cgeFaceTracker.release()
        return null
    }

    /**
     * Returns an Observable that emits the repaired bitmap. Building the request and the polling
     * are deferred until subscription, but the input checks, network check and upload analytics
     * run at call time.
     */
    fun serviceRemoveObject(
        oneTime: Boolean = false,
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap
    ): Observable<Bitmap> {

        // Unusable input yields the untouched source instead of an error.
        if (!CutoutBitmapUtil.isUseful(sourceBitmap) || !CutoutBitmapUtil.isUseful(maskBitmap)) {
            return Observable.just(sourceBitmap)
        }
        Timber.tag(TAG).d("使用服务器进行修复")
        if (!NetworkUtil.isNetWorkAvailable(AIServiceLib.getContext())) {
            Timber.tag(TAG).d("网络不可用，使用本地进行修复")
            return localInpaint(sourceBitmap, maskBitmap)
        }
        val startTime = System.currentTimeMillis()
        // oneTime only selects which action string is passed to getDecryptAndSign.
        val action = if (oneTime) "80" else "40"
        val url = "${AIServiceLib.baseUrl}/v3/inpaintUpload"
        val publicParams = ServiceConfigs.getPublicParams()
        analysis(AIServiceLib.getContext(), "消除_成功率_图片上传")
        // The outer Observable emits the upload call itself, not yet subscribed. The first flatMap
        // subscribes to it, so upload errors and build errors both reach the same error handler.
        val lastObservable =
            Observable.create<Observable<AIServiceBean>> {
                try {
                    // After the 900 by 900 scaling, each side is rounded up to a multiple of 8.
                    // For example, a width of 900 gives 900/8*8 = 896 plus 8 = 904, while 896
                    // stays 896. A side therefore stretches by at most 7 pixels.
                    var scaleSourceBitmap = CutoutBitmapUtil.scaleBitmap(sourceBitmap, 900, 900)
                    val sourceWidth = scaleSourceBitmap.width
                    val sourceHeight = scaleSourceBitmap.height
                    val wrap = if (sourceWidth % 8 == 0) 0 else 1
                    val wrap2 = if (sourceHeight % 8 == 0) 0 else 1
                    val scaleWidth = sourceWidth / 8 * 8 + 8 * wrap
                    val scaleHeight = sourceHeight / 8 * 8 + 8 * wrap2
                    scaleSourceBitmap =
                        Bitmap.createScaledBitmap(scaleSourceBitmap, scaleWidth, scaleHeight, false)

                    val builder = MultipartBody.Builder()
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    // Quality 100 is passed for WEBP.
                    scaleSourceBitmap.compress(
                        Bitmap.CompressFormat.WEBP,
                        100,
                        byteArrayOutputStream
                    )
                    // The name is built from the current millisecond. Two imageFileName parts are
                    // sent, one for the image and one for the mask.
                    val key2 = "${System.currentTimeMillis()}_retouch.webp"
                    builder.addFormDataPart("imageFileName", key2)
                    builder.addFormDataPart(
                        "imageFile",
                        key2, RequestBody.create(
                            MediaType.parse("app/octet-stream"),
                            byteArrayOutputStream.toByteArray()
                        )
                    )

                    // The mask is scaled and rounded on its own, so the two uploads have equal
                    // sizes only when source and mask do.
                    var scaleMaskBitmap = CutoutBitmapUtil.scaleBitmap(maskBitmap, 900, 900)
                    val maskWidth = scaleMaskBitmap.width
                    val maskHeight = scaleMaskBitmap.height
                    val wrap3 = if (maskWidth % 8 == 0) 0 else 1
                    val wrap4 = if (maskHeight % 8 == 0) 0 else 1
                    val scaleWidth1 = maskWidth / 8 * 8 + 8 * wrap3
                    val scaleHeight1 = maskHeight / 8 * 8 + 8 * wrap4
                    scaleMaskBitmap =
                        Bitmap.createScaledBitmap(scaleMaskBitmap, scaleWidth1, scaleHeight1, false)

                    val byteArrayOutputStream1 = ByteArrayOutputStream()
                    scaleMaskBitmap.compress(
                        Bitmap.CompressFormat.WEBP,
                        100,
                        byteArrayOutputStream1
                    )
                    val key = "${System.currentTimeMillis()}_retouch.webp"
                    builder.addFormDataPart("imageFileName", key)
                    builder.addFormDataPart(
                        "maskImageFile",
                        key, RequestBody.create(
                            MediaType.parse("app/octet-stream"),
                            byteArrayOutputStream1.toByteArray()
                        )
                    )
                    publicParams.forEach {
                        builder.addFormDataPart(it.key, it.value)
                    }
                    // The decrypt and sign fields are derived from the action and the
                    // remove-object function, and are added after the public parameters.
                    val decryptAndSign =
                        ServiceConfigs.getDecryptAndSign(action, AiFunAction.ENERGY_REMOVE_OBJECT)
                    val deCrypt = decryptAndSign.first
                    val sign = decryptAndSign.second
                    builder.addFormDataPart("decrypt", deCrypt)
                    builder.addFormDataPart("sign", sign)
                    // Nothing is emitted to a disposed subscriber, so a cancelled call never
                    // starts the upload.
                    if (!it.isDisposed) {
                        it.onNext(
                            RetrofitClient.instance.create(ApiService::class.java).uploadImageToService(
                                url,
                                builder.build().parts()
                            )
                        )
                        it.onComplete()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // Any failure while scaling, compressing or building parts goes to onError,
                    // which ends in the local fallback at the bottom.
                    it.onError(e)
                }
            }
                .flatMap<AIServiceBean> { it }
                .flatMap<Bitmap> { imageBean ->
                    if (imageBean.code == 0 && !TextUtils.isEmpty(imageBean.content)) {
                        // Queueing counts as successful only with code 0 and non-empty content.
                        // That content is the key polled below, and any other response goes
                        // straight to the local repair.
                        Timber.tag(TAG).d("上传图片成功，进入排队， 开始获取图片-----")
                        analysis(AIServiceLib.getContext(), "消除_成功率_图片上传成功")
                        val serviceImageKey = imageBean.content
                        // Counted per call and captured by this chain alone, so each request stops
                        // after its own 22nd result.
                        var fetchCount = 0
                        // The first poll fires 1.5 s after subscription and then every 1.5 s, so
                        // 22 polls take at least about 33 s. flatMap does not wait for a slow
                        // response before the next tick.
                        Observable.interval(1500L, TimeUnit.MILLISECONDS, Schedulers.io())
                            .flatMap<AIServiceBean> { seq ->
                                ServiceApis.getServiceImageByKey(serviceImageKey)
                            }
                            .takeUntil { isServerProcessFinish(++fetchCount, it) }//是否服务器已经完成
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
                            .flatMap<Bitmap> { bean ->
                                if (bean.code == 405) {
                                    // The 405 bean comes only from the last() default, when
                                    // polling completes without emitting. When the 22-poll limit
                                    // stops polling, the last bean is the server's own reply, so
                                    // this event is not logged.
                                    analysis(AIServiceLib.getContext(), "消除_成功率_超时退出")
                                }
                                Timber.tag(TAG).d("获取图片message:${bean.message}")
                                // A final bean with empty content, including a 410 or a timed-out
                                // poll, falls back to the local repair.
                                if (TextUtils.isEmpty(bean.content)) {
                                    analysis(AIServiceLib.getContext(), "消除_成功率_失败")
                                    localInpaint(sourceBitmap, maskBitmap)
                                } else {
                                    analysis(AIServiceLib.getContext(), "消除_成功率_服务器完成")
                                    // The failure lambda records a failure event and calls
                                    // localInpaint.
                                    ServiceApis.downloadFileAsBitmap(
                                        sourceBitmap,
                                        bean.content,
                                        "消除_成功率_成功",
                                        { },
                                        {
                                            analysis(AIServiceLib.getContext(), "消除_成功率_失败")
                                            localInpaint(sourceBitmap, maskBitmap)
                                        })
                                        .flatMap<Bitmap> {
                                            // Elapsed seconds are truncated, so 12,345 ms is
                                            // logged as 消除_耗时_12.
                                            val endTime = System.currentTimeMillis()
                                            val sub = endTime - startTime
                                            analysis(AIServiceLib.getContext(), "消除_耗时_${sub / 1000}")

                                            val infixBitmap = run {
                                                // Scales the downloaded result back to the source
                                                // size. For example, a 1800x1200 source and a
                                                // 904x600 result give factors of about 1.99 and 2.0.
                                                val scaleUploadServerRepairBitmap =
                                                    CutoutBitmapUtil.scaleBitmap(
                                                        it,
                                                        sourceBitmap.width * 1.0f / it.width,
                                                        sourceBitmap.height * 1.0f / it.height
                                                    )
                                                // The region is taken from the full-size mask, so it
                                                // is in source coordinates and matches the rescaled
                                                // result.
                                                val resRect =
                                                    LocalAiService.getROI(AIServiceLib.getContext(), maskBitmap)
                                                val pointResultBitmap =
                                                    CutoutBitmapUtil.cropBitmap(scaleUploadServerRepairBitmap, resRect)

                                                // A new canvas is filled with the source first, so
                                                // pixels outside resRect stay exactly as they were.
                                                val bitmap = Bitmap.createBitmap(
                                                    sourceBitmap.width,
                                                    sourceBitmap.height,
                                                    Bitmap.Config.ARGB_8888
                                                )
                                                val canvas = Canvas(bitmap)
                                                canvas.drawBitmap(sourceBitmap, 0f, 0f, null)
                                                val paint = Paint()
                                                // A 5-pixel normal blur mask softens the pasted
                                                // patch's border so it blends into the surrounding
                                                // source.
                                                paint.maskFilter = BlurMaskFilter(5f, BlurMaskFilter.Blur.NORMAL)
                                                canvas.drawBitmap(pointResultBitmap, null, resRect, paint)
                                                bitmap
                                            }
                                            Observable.just(infixBitmap)
                                        }
                                }
                            }
                    } else {
                        Timber.tag(TAG).d("上传成功:message :${imageBean.message}")
                        Timber.tag(TAG).d("服务器排队失败， 使用本地修复服务")
                        analysis(AIServiceLib.getContext(), "消除_成功率_失败")
                        localInpaint(sourceBitmap, maskBitmap)
                    }
                }

        // On any error fall back to the local repair
        val next = ObservableSource<Bitmap> { subscribe(sourceBitmap, maskBitmap, it) }
        // Any error in the server chain is handed to subscribe, which retries locally.
        return lastObservable.onErrorResumeNext(next)
    }

    /**
     * Takes the request's count of poll results, this one included. Polling stops on success (code
     * 0 with content), on code 410, or on exactly the 22nd check even with no result.
     */
    private fun isServerProcessFinish(fetchCount: Int, bean: AIServiceBean): Boolean {
        Timber.tag(TAG)
            .d("获取图片次数:${fetchCount}, 当前状态:${bean.code}, message :${bean.message}")
        // The branches are checked in order, so a successful reply on the 22nd poll still counts
        // as success. Code 410 stops polling whether or not content came with it.
        return if (bean.code == 0 && !TextUtils.isEmpty(bean.content)) {
            true
        } else if (fetchCount == 22) {
            true
        } else bean.code == 410

    }

    /**
     * Fallback body used by onErrorResumeNext. It records a failure and delivers the local repair,
     * or an error, to the given observer.
     */
    private fun subscribe(
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap,
        it: Observer<in Bitmap>
    ) {
        try {
            analysis(AIServiceLib.getContext(), "消除_成功率_失败")
            // blockingFirst runs the local repair synchronously on the thread that delivered the
            // upstream error. It throws if localInpaint errors or completes empty, and the catch
            // below handles that.
            val fixBitmap = localInpaint(sourceBitmap, maskBitmap)
                .blockingFirst()
            if (CutoutBitmapUtil.isUseful(fixBitmap)) {
                it.onNext(fixBitmap)
                it.onComplete()
            } else {
                it.onError(Throwable("error"))
            }
        } catch (e: Throwable) {
            // Every failure is reported as the same generic Throwable, so the original cause is
            // not passed on.
            it.onError(Throwable("error"))
        }
    }
}
