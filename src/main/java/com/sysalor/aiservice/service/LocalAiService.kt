/*
 * A stateless facade over the library's image operations: automatic person and sky cutout, manual
 * cutout and refinement from a trimap, inpainting and object removal, ROI lookup, edge smoothing,
 * smart erase, face detection and face blemish removal. Most methods forward their arguments
 * unchanged to a repository singleton or a native helper. Suspend variants return a nullable
 * Bitmap, while the others return RxJava Observable or Single streams. Native cutout models are
 * chosen by an integer type and are set up through initialize, and isInitialized checks them with
 * the same key.
 */
package com.sysalor.aiservice.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.Rect
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.repository.cutout.CutoutRepository
import com.sysalor.aiservice.repository.cutout.LocalCutoutRepository
import com.sysalor.aiservice.repository.removeobj.RemoveObjectRepository
import com.sysalor.aiservice.util.CutoutBitmapUtil
import com.sysalor.aiservice.util.FilterUtil
import io.reactivex.Observable
import io.reactivex.Single
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.wysaid.myUtils.CutOutModel
import org.wysaid.myUtils.CutOutSkyMobile
import org.wysaid.myUtils.ImageUtil
import org.wysaid.nativePort.CGEFaceTracker
import org.wysaid.nativePort.CGENativeLibrary

object LocalAiService {

    /**
     * 即时抠图
     */
    suspend fun localCutout(bitmap: Bitmap, options: AiServiceOptions): Bitmap? {
        // Whatever the repository returns is passed straight back, including null.
        return LocalCutoutRepository.INSTANCE.localCutout(bitmap, options)
    }

    /**
     * 即时抠天空
     */
    suspend fun localCutoutSky(bitmap: Bitmap, options: AiServiceOptions): Bitmap? {
        return LocalCutoutRepository.INSTANCE.localCutoutSky(bitmap, options)
    }

    /**
     * The RxJava variant returns a nullable Observable, so callers must handle null before
     * subscribing.
     */
    fun localCutout(bitmap: Bitmap): Observable<Bitmap>? {
        return LocalCutoutRepository.INSTANCE.localCut(bitmap)
    }

    fun localCutoutSky(bitmap: Bitmap): Observable<Bitmap>? {
        return LocalCutoutRepository.INSTANCE.cutoutSky(bitmap)
    }

    /**
     * 检测图片中是否有人脸，有返回true，否则返回false
     * @param path
     * @return
     */
    fun faceDetect(path: String): Boolean {
        // The image is decoded with the library-wide AIServiceLib.context rather than a
        // caller-supplied one.
        val faceRects = ImageUtil.findFaceByBitmap(CutoutBitmapUtil.decodeFile(AIServiceLib.context, path))
        // A null detection result counts as zero faces, so only a positive count gives true; for
        // example, numOfFaces 2 gives true and a null result gives false.
        return (faceRects?.numOfFaces ?: 0) > 0
    }

    /**
     * @param sourceBitmap 题目图片
     * @param maskBitmap   涂白后的Mask图
     * @return
     */
    fun localInpaint(sourceBitmap: Bitmap, maskBitmap: Bitmap): Observable<Bitmap> {
        return RemoveObjectRepository.INSTANCE.localInpaint(sourceBitmap, maskBitmap)
    }

    /**
     * 本地移除路人等
     * @param sourceBitmap
     * @param maskBitmap
     * @return
     */
    suspend fun localRemoveObject(sourceBitmap: Bitmap?, maskBitmap: Bitmap?): Bitmap? {
        // If either bitmap is null, the method returns null without reaching the repository.
        if (sourceBitmap == null || maskBitmap == null) return null
        return RemoveObjectRepository.INSTANCE.localRemoveObject(sourceBitmap, maskBitmap)
    }

    /**
     * ROI区域查找。
     *
     * @param bitmap 原图
     * @return
     */
    fun getROI(context: Context, bitmap: Bitmap): Rect? {
        return CutoutRepository.INSTANCE.getROI(context, bitmap)
    }

    /**
     * 在超时限制内于IO线程执行手动抠图
     */
    suspend fun manualCutout(
        context: Context,
        selectedBitmap: Bitmap,
        trimap: Bitmap,
        aiServiceOptions: AiServiceOptions = AiServiceOptions()
    ): Bitmap? = withContext(Dispatchers.IO) {
        // The repository call runs on the IO dispatcher so blocking work stays off the caller's
        // thread; if it exceeds aiServiceOptions.timeout, withTimeout throws
        // TimeoutCancellationException rather than returning null.
        withTimeout(aiServiceOptions.timeout) {
            CutoutRepository.INSTANCE.manualCutout(context, selectedBitmap, trimap)
        }
    }

    /**
     * @param selectedBitmap 原图
     * @param trimap         trimap图
     * @return trimap已经设置后的原图
     */
    fun manualCutoutObservable(
        context: Context,
        selectedBitmap: Bitmap,
        trimap: Bitmap
    ): Observable<Bitmap> {
        return CutoutRepository.INSTANCE.manualCutObservable(context, selectedBitmap, trimap);
    }

    /**
     * @param strength       强度
     * @param selectedBitmap 原图
     * @param trimap         trimap图
     * @param path           涂抹路径（相对ROI在原图的坐标）
     * @param currentBitmap  当前编辑图
     * @return
     */
    fun manualRefine(
        context: Context,
        strength: Float,
        selectedBitmap: Bitmap,
        trimap: Bitmap,
        path: Path,
        currentBitmap: Bitmap
    ): Single<Bitmap> {
        // The path is in coordinates relative to the ROI inside the original image, so it must be
        // built in that space before calling.
        return CutoutRepository.INSTANCE.manualRefine(
            context,
            strength,
            selectedBitmap,
            trimap,
            path,
            currentBitmap
        )
    }

    /**
     * Strength defaults to 9. Nothing is returned, so callers receive only the repository's side
     * effects.
     */
    fun edgeSmooth(bitmap: Bitmap, strength: Int = 9) {
        CutoutRepository.INSTANCE.edgeSmooth(bitmap, strength)
    }

    fun smartErase(
        bitmap: Bitmap,
        size: Int,
        offsetLeft: Float,
        offsetTop: Float,
        left: Int,
        top: Int,
        right: Int
    ) {
        CutoutRepository.INSTANCE.smartErase(bitmap, size, offsetLeft, offsetTop, left, top, right);
    }

    /**
     * 初始化本地抠图模型
     *
     * @param type
     * @param modelPath
     * @return
     */
    fun initialize(type: Int, modelPath: String?): Boolean {
        // Type 0 initializes the default model. Type 1 casts the instance to CutOutSkyMobile and
        // sets modelPath before initializing. Any other type leaves initialized false, so
        // initialize(2, path) returns false without touching a model.
        var initialized = false
        when (type) {
            0 -> initialized =
                CutOutModel.getInstance(type).initialize(AIServiceLib.context)
            1 -> initialized =
                (CutOutModel.getInstance(type) as CutOutSkyMobile).setModelPath(modelPath)
                    .initialize(
                        AIServiceLib.context
                    )
        }
        return initialized
    }

    /**
     * 是否已经初始化模型
     */
    fun isInitialized(type: Int): Boolean {
        // Use the same type key as initialize, since both look up the instance through
        // CutOutModel.getInstance(type).
        return CutOutModel.getInstance(type).isInitialized
    }

    /**
     * 图片加载器嵌入抠图sdk
     */
    fun setLoadImageCallback() {
        // Installs the edit image-loading callback from FilterUtil into the native library, with
        // null as the second argument.
        CGENativeLibrary.setLoadImageCallback(FilterUtil.getEditLoadImageCallBack(), null)
    }

    /**
     * 人脸瑕疵祛除功能
     */
    fun blemishRemoval(source: Bitmap, mask: Bitmap): Bitmap {
        // A new tracker is created for each call and released once inpaint has produced its
        // bitmap, so no tracker outlives the call.
        val faceTracker = CGEFaceTracker.createFaceTracker()
        val newBitmap = faceTracker.inpaint(source, mask)
        faceTracker.release()
        return newBitmap
    }

}
