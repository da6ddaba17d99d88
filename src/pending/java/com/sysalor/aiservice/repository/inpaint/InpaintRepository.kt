/*
 * Removes a masked region from a bitmap by inpainting, either on the device through a
 * CGEFaceTracker or by uploading to a server and polling for the result. serviceInpaint picks the
 * path. It returns the source unchanged when either bitmap fails CutoutBitmapUtil.isUseful. It
 * falls back to localInpaint when the network is down, when the upload or polling yields no image,
 * or when any error reaches the end of its chain. Both local paths crop source and mask to an
 * enlarged box around the mask, inpaint that crop and paste it back in two steps, while fix scales
 * a server result to the source size and blends only the mask region over the source.
 */
package com.sysalor.aiservice.repository.inpaint

import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextUtils

import com.sysalor.aiservice.AIServiceLib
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
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.wysaid.nativePort.CGEFaceTracker

import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

import timber.log.Timber

class InpaintRepository {


    companion object {
        /**
         * Log tag used by every Timber call in this class.
         */
        const val TAG = "消除笔"
        /**
         * Single shared instance created on first access; Kotlin's default lazy initializes it
         * under a lock, so concurrent first reads get the same object.
         */
        val INSTANCE: InpaintRepository by lazy { InpaintRepository() }
    }

    /**
     * 将服务器返回的结果缩放到原图大小，并把遮罩区域贴回原图
     */
    private fun fix(source: Bitmap, mask: Bitmap, serviceResult: Bitmap): Bitmap {
        // Each axis is scaled by source size over result size, so a 904x600 result for a 1800x1200
        // source is stretched by about 1.99 and 2.0 to match the source exactly.
        val scaleBitmap = CutoutBitmapUtil.scaleBitmap(
            serviceResult,
            source.width * 1.0F / serviceResult.width,
            source.height * 1.0F / serviceResult.height
        )
        // The region is computed from the mask but applied to source-sized bitmaps, so the mask
        // has to share the source's size for the patch to land in place.
        val roi = LocalAiService.getROI(AIServiceLib.getContext(), mask)
        val patch = CutoutBitmapUtil.cropBitmap(scaleBitmap, roi)
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawBitmap(source, 0f, 0f, null)
        val paint = Paint()
        // A 5-pixel normal blur on the paint softens the patch's edges where it meets the
        // untouched source.
        paint.maskFilter = BlurMaskFilter(5f, BlurMaskFilter.Blur.NORMAL);
        // A null source rect with roi as destination places the whole patch inside roi; pixels
        // outside roi stay as drawn from the source.
        canvas.drawBitmap(patch, null, roi!!, paint)
        return result
    }

    /**
     * 使用本地服务进行修复
     */
    fun localInpaint(
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap
    ): Observable<Bitmap> {
        Timber.tag(TAG).d("使用本地修复")
        return Observable.create(ObservableOnSubscribe<Bitmap> {
            // Runs at subscription time, not when localInpaint is called, and an unusable mask
            // errors out before any tracker exists.
            if (!CutoutBitmapUtil.isUseful(maskBitmap)) {
                it.onError(Throwable("maskBitmap is null"))
                return@ObservableOnSubscribe
            }
            val copySourceBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)

            // The finally block releases the tracker on every exit, including the early error and
            // empty returns.
            val tracker = CGEFaceTracker.createFaceTracker()
            try {
                val maskRect = tracker.getROI(AIServiceLib.getContext(), maskBitmap)
                // The mask's box is enlarged by factor 3 to give the inpainter surrounding
                // context; roi is what gets cropped and inpainted, while maskRect marks the area
                // finally replaced.
                val roi = RectUtil.scale(maskRect, 3f, maskBitmap.width, maskBitmap.height)
                // A null or zero-sized rectangle ends the stream with an error instead of being
                // used for cropping.
                if (!CutoutBitmapUtil.isUseful(maskBitmap) ||
                    maskRect == null ||
                    roi == null
                    || maskRect.width() == 0
                    || roi.width() == 0
                    || maskRect.height() == 0
                    || roi.height() == 0
                ) {
                    it.onError(Throwable("mask bitmap or rect is null"))
                    return@ObservableOnSubscribe
                }

                val maskNew = CutoutBitmapUtil.cropBitmap(maskBitmap, roi)

                val dest = tracker.inpaint(
                    CutoutBitmapUtil.cropBitmap(
                        copySourceBitmap,
                        roi
                    ),
                    maskNew
                )
                // An unusable result completes the stream with no item, so a caller's
                // blockingFirst gets a NoSuchElementException.
                if (!CutoutBitmapUtil.isUseful(dest)) {
                    it.onComplete()
                    return@ObservableOnSubscribe
                }
                // The inpainted roi crop is first fixed into a fresh copy, then only its maskRect
                // part is cut out and fixed at maskRect, so only the mask's area of the inpainted
                // result is kept.
                val copyBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true)
                val newDest = CutoutBitmapUtil.cropBitmap(
                    CutoutBitmapUtil.fixBitmap(
                        copyBitmap!!,
                        dest,
                        roi
                    ),
                    maskRect
                )
                it.onNext(
                    CutoutBitmapUtil.fixBitmap(
                        copyBitmap,
                        newDest,
                        maskRect
                    )
                )
            } finally {
                tracker.release()
            }
        })
    }

    /**
     * Same steps as localInpaint, but it has no suspension points, so it runs entirely on whatever
     * thread or dispatcher calls it and reports every failure as null.
     */
    suspend fun localRemoveObject(background: Bitmap, maskBitmap: Bitmap): Bitmap? {
        if (!CutoutBitmapUtil.isUseful(maskBitmap)) {
            return null
        }
        val copySourceBitmap = background.copy(Bitmap.Config.ARGB_8888, true)

        val tracker = CGEFaceTracker.createFaceTracker()
        val maskRect = tracker.getROI(AIServiceLib.getContext(), maskBitmap)
        val roi = RectUtil.scale(maskRect, 3f, maskBitmap.width, maskBitmap.height)
        if (!CutoutBitmapUtil.isUseful(maskBitmap) ||
            maskRect == null ||
            roi == null
            || maskRect.width() == 0
            || roi.width() == 0
            || maskRect.height() == 0
            || roi.height() == 0
        ) {
            // With no finally block here, the tracker is released by hand before each return.
            tracker.release()
            return null
        }

        val maskNew = CutoutBitmapUtil.cropBitmap(maskBitmap, roi)

        val dest = tracker.inpaint(
            CutoutBitmapUtil.cropBitmap(
                copySourceBitmap,
                roi
            ),
            maskNew
        )
        if (!CutoutBitmapUtil.isUseful(dest)) {
            tracker.release()
            return null
        }
        val copyBitmap = background.copy(Bitmap.Config.ARGB_8888, true)
        val newDest = CutoutBitmapUtil.cropBitmap(
            CutoutBitmapUtil.fixBitmap(
                copyBitmap!!,
                dest,
                roi
            ),
            maskRect
        )
        tracker.release()
        return CutoutBitmapUtil.fixBitmap(
            copyBitmap,
            newDest,
            maskRect
        )
    }

    /**
     * 使用服务器进行修复
     */
    fun serviceInpaint(
        isHighQuality: Boolean = false,
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap
    ): Observable<Bitmap> {

        // Unusable inputs yield the source itself rather than an error.
        if (!CutoutBitmapUtil.isUseful(sourceBitmap) || !CutoutBitmapUtil.isUseful(maskBitmap)) {
            return Observable.just(sourceBitmap)
        }
        Timber.tag(TAG).d("使用服务器进行修复")
        if (!NetworkUtil.isNetWorkAvailable(AIServiceLib.getContext())) {
            Timber.tag(TAG).d("网络不可用，使用本地进行修复")
            return localInpaint(sourceBitmap, maskBitmap)
        }
        // fetchCount is a local counter that starts at 0 for each serviceInpaint call.
        var fetchCount = 0
        // The quality level is used only to derive the decrypt and sign fields.
        val target = if (isHighQuality) "80" else "40"
        val url = AIServiceLib.getBaseUrl() + "/v3/inpaintUpload"
        val publicParams = ServiceConfigs.getPublicParams()
        // This analytics event fires when the observable is built, before anyone subscribes.
        analysis(AIServiceLib.getContext(), "消除图片上传")

        // Emitting the upload observable, instead of calling it directly, keeps request building
        // and its exceptions inside the stream.
        return Observable.create<Observable<AIServiceBean>> {
            try {
                // 宽高向上取整到 8 的倍数
                var copyBitmap = CutoutBitmapUtil.scaleBitmap(sourceBitmap, 900, 900)
                // Example: width 675 gives 84 remainder 3, so 85 blocks and 680 pixels; height 900
                // gives 112 remainder 4, so 113 blocks and 904.
                val widthTemp = copyBitmap.width / 8 + if (copyBitmap.width % 8 == 0) 0 else 1
                val heightTemp = copyBitmap.height / 8 + if (copyBitmap.height % 8 == 0) 0 else 1
                copyBitmap =
                    Bitmap.createScaledBitmap(copyBitmap, widthTemp * 8, heightTemp * 8, false)
                val builder = MultipartBody.Builder()
                val baos = ByteArrayOutputStream()
                copyBitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos)
                // Millisecond timestamp plus a fixed suffix; the mask's name is built the same
                // way, so both names can be equal within one millisecond.
                val imageKey = System.currentTimeMillis().toString() + "_retouch.webp"
                builder.addFormDataPart("imageFileName", imageKey)
                builder.addFormDataPart(
                    "imageFile",
                    imageKey,
                    RequestBody.create(MediaType.parse("app/octet-stream"), baos.toByteArray())
                )

                // The mask goes through the same scaling and rounding to multiples of 8 as the
                // source.
                var maskCopy = CutoutBitmapUtil.scaleBitmap(maskBitmap, 900, 900)
                val widthMaskTemp = maskCopy.width / 8 + if (maskCopy.width % 8 == 0) 0 else 1
                val heightMaskTemp = maskCopy.height / 8 + if (maskCopy.height % 8 == 0) 0 else 1
                maskCopy =
                    Bitmap.createScaledBitmap(maskCopy, widthMaskTemp * 8, heightMaskTemp * 8, false)
                val baosMask = ByteArrayOutputStream()
                maskCopy.compress(Bitmap.CompressFormat.WEBP, 100, baosMask)
                val maskKey = System.currentTimeMillis().toString() + "_retouch.webp"
                // This adds a second imageFileName part, so the form carries that field once per
                // file.
                builder.addFormDataPart("imageFileName", maskKey)
                builder.addFormDataPart(
                    "maskImageFile",
                    maskKey,
                    RequestBody.create(MediaType.parse("app/octet-stream"), baosMask.toByteArray())
                )
                val entrySet = publicParams.entries
                for (entry in entrySet) {
                    builder.addFormDataPart(entry.key, entry.value)
                }
                val pair: Pair<String, String> =
                    ServiceConfigs.getDecryptAndSign(target)
                val decrypt = pair.first
                val sign = pair.second

                builder.addFormDataPart("decrypt", decrypt)
                builder.addFormDataPart("sign", sign)
                // If the subscriber has already gone, the form is neither built nor sent.
                if (!it.isDisposed) {
                    val parts = builder.build().parts()
                    it.onNext(
                        RetrofitClient.instance.getService(ApiService::class.java)
                            .uploadImageToService(url, parts)
                    )
                }
            } catch (throwable: Throwable) {
                // Exceptions while building the request are printed here and passed to the
                // emitter.
                throwable.printStackTrace()
                it.onError(throwable)
            }
        }
            .flatMap { resultBean -> resultBean }
            .flatMap { next ->
                if (next.code == 0 && !TextUtils.isEmpty(next.content)) {
                    // Code 0 with non-empty content means the upload was queued, and content is
                    // the key used for polling; any other response takes the else branch to local
                    // inpainting.
                    Timber.tag(TAG).d("上传图片成功，进入排队， 开始获取图片-----")
                    // 轮询获取结果，直到成功、达到次数上限或状态为 410
                    Observable.interval(1500L, TimeUnit.MILLISECONDS, Schedulers.io())
                        .flatMap {
                            // A fetch starts every 1.5 seconds on the io scheduler; with flatMap a
                            // slow fetch can overlap the next, so fetchCount counts responses, not
                            // ticks.
                            ServiceApis.getServiceImageByKey(
                                next.content
                            )
                        }
                        .takeUntil(Predicate<AIServiceBean> {
                            // Polling stops after a response with code 0 and content, after the
                            // 22nd response, or on code 410, about 33 seconds at best; takeUntil
                            // passes that item on, and last emits the 405 default if nothing
                            // arrived.
                            fetchCount++
                            Timber.tag(TAG).d("获取图片次数:$fetchCount, 当前状态:${it.code}, message :${it.message}")
                            ((it.code == 0 && !TextUtils.isEmpty(it.content)) || fetchCount == 22 || it.code == 410)
                        })
                        .last(AIServiceBean(405, System.currentTimeMillis(), "", "次数超时", false))
                        .toObservable()
                        .flatMap { bean ->
                            Timber.tag(TAG).d("获取图片message:${bean.message}")
                            Timber.tag(TAG).d("获取图片:${bean.content}")
                            // Only content decides the path: an empty one, as in the 405 default,
                            // switches to local inpainting whatever the code.
                            if (TextUtils.isEmpty(bean.content)) {
                                localInpaint(sourceBitmap, maskBitmap)
                            } else {
                                // The bitmap comes back synchronously, so the download runs on the
                                // polling thread; the first callback only records two analytics
                                // events.
                                val bitmap = ServiceApis.downloadImage(bean.content, {
                                    analysis(AIServiceLib.getContext(), "消除成功")
                                    analysis(AIServiceLib.getContext(), "消除服务器完成")
                                }, {
                                    localInpaint(sourceBitmap, maskBitmap)
                                })
                                // A null mapper result makes RxJava's flatMap signal a
                                // NullPointerException, which reaches onErrorResumeNext and ends
                                // in local inpainting.
                                if (bitmap == null) {
                                    null
                                } else {
                                    // The server image has the padded upload size; fix scales it
                                    // to the source and pastes back only the mask region.
                                    Observable.just(fix(sourceBitmap, maskBitmap, bitmap))
                                }
                            }
                        }
                } else {
                    Timber.tag(TAG).d("上传成功:message :${next.message}")
                    Timber.tag(TAG).d("服务器排队失败， 使用本地修复服务")
                    localInpaint(sourceBitmap, maskBitmap)
                }
            }
            .onErrorResumeNext(ObservableSource<Bitmap> { observer ->
                try {
                    // Every upstream error lands here, and local inpainting runs blocking on the
                    // thread that delivered the error.
                    val bitmap = localInpaint(sourceBitmap, maskBitmap)
                        .blockingFirst()
                    // blockingFirst throws when localInpaint completes empty or fails; both cases
                    // end in the catch with a generic error.
                    if (CutoutBitmapUtil.isUseful(bitmap)) {
                        observer.onNext(bitmap)
                    } else {
                        observer.onError(Throwable("error"))
                    }
                } catch (e: Throwable) {
                    observer.onError(Throwable("error"))
                }
            })
    }
}
