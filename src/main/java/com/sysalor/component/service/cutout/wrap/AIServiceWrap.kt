/*
 * Exposes image operations (cutout, sky cutout and replacement, object removal, blemish removal,
 * refinement) and cutout-dialog configuration as one object over two optional service
 * implementations that AutoServiceUtil loads. Every method forwards straight to the loaded
 * service, so callers need no null checks. When loading yields null, each method returns a fixed
 * fallback instead: the input bitmap, Unit, null, an empty or never-emitting stream, or an empty
 * Rect.
 */
package com.sysalor.component.service.cutout.wrap

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.Rect

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.cutout.AIConfigService
import com.sysalor.component.service.cutout.AIService

import io.reactivex.Observable
import io.reactivex.Single

object AIServiceWrap {
    /**
     * Kotlin lazy runs the load once, on first use, and caches the result. A null result is cached
     * too, so a missing service stays missing for the life of the process.
     */
    private val service: AIService? by lazy {
        AutoServiceUtil.load(AIService::class.java)
    }
    private val configService: AIConfigService? by lazy { AutoServiceUtil.load(AIConfigService::class.java) }

    fun blemishRemoval(source: Bitmap, mask: Bitmap): Bitmap {
        // Without a service the caller gets back the same source bitmap, which it cannot tell
        // apart from a real result.
        return service?.blemishRemoval(source, mask) ?: source
    }

    fun edgeSmooth(bitmap: Bitmap) {
        return service?.edgeSmooth(bitmap) ?: Unit
    }

    fun smartErase(
        bitmap: Bitmap,
        indexMask: Int,
        x0: Float,
        y0: Float,
        x1: Int,
        y1: Int,
        height: Int
    ) {
        return service?.smartErase(bitmap, indexMask, x0, y0, x1, y1, height)
            ?: Unit
    }

    fun cutout(bitmap: Bitmap): Observable<Bitmap?> {
        // The map with an explicit type parameter widens Observable<Bitmap> to
        // Observable<Bitmap?>. The empty fallback completes without emitting anything.
        return service?.localCutout(bitmap)?.map<Bitmap?> { it } ?: Observable.empty()
    }

    /**
     * Calls the same service method as localCutout below.
     */
    suspend fun cutoutKt(bitmap: Bitmap): Bitmap? {
        return service?.localCutoutKt(bitmap)
    }

    fun cutSky(bitmap: Bitmap): Observable<Bitmap> {
        return service?.localCutSky(bitmap) ?: Observable.empty()
    }

    suspend fun cutSkyKt(bitmap: Bitmap): Bitmap? {
        return service?.localCutSkyKt(bitmap)
    }

    suspend fun replaceSkyKt(bitmap: Bitmap, options: AiServiceOptions): Bitmap? {
        return service?.serviceReplaceSky(bitmap, options)
    }

    fun serviceCutout(bitmap: Bitmap): Observable<Bitmap?> {
        return service?.serviceCutout(bitmap)?.map<Bitmap?> { it } ?: Observable.empty()
    }

    suspend fun serviceCutoutKt(bitmap: Bitmap): Bitmap? {
        return service?.serviceCutoutKt(bitmap)
    }

    suspend fun localCutout(bitmap: Bitmap): Bitmap? {
        return service?.localCutoutKt(bitmap)
    }

    /**
     * Without a service the returned Single never emits.
     */
    fun manualRefine(
        radius: Float,
        selectedBitmap: Bitmap,
        trimap: Bitmap,
        path: Path,
        currentBitmap: Bitmap
    ): Single<Bitmap> {
        return service?.manualRefine(
            radius,
            selectedBitmap, trimap, path, currentBitmap
        ) ?: Single.never()
    }

    /**
     * 从原图抠图
     */
    fun manualCut(bitmap: Bitmap?, alphaMask: Bitmap?): Observable<Bitmap> {
        // Null inputs return before the service is touched, so the stream simply completes.
        if (bitmap == null || alphaMask == null) {
            return Observable.empty()
        }
        return service?.manualCut(bitmap, alphaMask) ?: Observable.empty()
    }

    fun needShowCutoutImageSubVip(): Boolean {
        // Always false, whether or not a service is loaded.
        return false
    }

    fun getCutoutImageWaitDialogInstance(function: () -> Unit): DialogFragment? {
        return configService?.getCutoutImageWaitDialogInstance(function)
    }

    suspend fun getServiceCutoutSwitch(manager: FragmentManager, loadingViewId: Int, successListener: ((isSuccess: Boolean?) -> Unit)) {
        // Without a config service this returns at once and successListener is never called.
        configService?.getServiceCutoutSwitch(manager, loadingViewId, successListener)
    }

    /**
     * 移除物体
     */
    fun inpaint(source: Bitmap, mask: Bitmap): Observable<Bitmap> {
        // The fallback emits the untouched source once and then completes.
        return service?.localRemoveObject(source, mask) ?: Observable.just(source)
    }

    fun serviceInpaint(source: Bitmap, mask: Bitmap): Observable<Bitmap> {
        return service?.serviceRemoveObject(source, mask) ?: Observable.just(source)
    }

    fun getROI(bitmap: Bitmap): Rect {
        // Without a service the result is an empty Rect.
        return service?.getROI(bitmap) ?: Rect()
    }
}
