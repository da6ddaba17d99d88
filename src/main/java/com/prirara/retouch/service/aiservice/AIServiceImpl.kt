/*
 * Implements AIService, registered through AutoService, by forwarding each request either to
 * LocalAiService for on-device work or to EnergyService for server work. The Rx methods return the
 * Observable or Single from those services unchanged. The Kt suspend variants pass a default
 * AiServiceOptions and return a nullable Bitmap. Both server-side suspend methods follow one
 * sequence: call EnergyService, check for ErrorCode.SUCCESS, decode the image written at
 * contentPath, delete that file, then rescale the result to the source bitmap's size.
 */
package com.prirara.retouch.service.aiservice

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.Rect

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.service.EnergyService
import com.sysalor.aiservice.service.LocalAiService
import com.sysalor.aiservice.util.CutoutBitmapUtil
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.FileUtil
import com.sysalor.component.service.cutout.AIService
import com.google.auto.service.AutoService
import com.prirara.retouch.App
import io.reactivex.Observable
import io.reactivex.Single

@AutoService(AIService::class)
class AIServiceImpl : AIService {
    override fun getROI(bitmap: Bitmap): Rect? {
        return LocalAiService.getROI(AIServiceLib.getContext(), bitmap)
    }

    override fun localCutSky(bitmap: Bitmap): Observable<Bitmap>? {
        return LocalAiService.localCutoutSky(bitmap)
    }

    /**
     * This is the suspend counterpart of localCutSky; it passes default options and returns a
     * nullable Bitmap instead of an Observable.
     */
    override suspend fun localCutSkyKt(bitmap: Bitmap): Bitmap? {
        return LocalAiService.localCutoutSky(bitmap, AiServiceOptions())
    }

    override fun localRemoveObject(source: Bitmap, mask: Bitmap): Observable<Bitmap> {
        return LocalAiService.localInpaint(source, mask)
    }

    override fun manualRefine(
        scale: Float,
        selectedBitmap: Bitmap,
        trimap: Bitmap,
        path: Path,
        currentBitmap: Bitmap,
    ): Single<Bitmap> {
        return LocalAiService.manualRefine(AIServiceLib.getContext(), scale, selectedBitmap, trimap, path, currentBitmap)
    }

    override fun serviceRemoveObject(source: Bitmap, mask: Bitmap): Observable<Bitmap> {
        return EnergyService.inpaintImage(source, mask)
    }

    override fun localCutout(bitmap: Bitmap): Observable<Bitmap>? {
        return LocalAiService.localCutout(bitmap)
    }

    override suspend fun localCutoutKt(bitmap: Bitmap): Bitmap? {
        return LocalAiService.localCutout(bitmap, AiServiceOptions())
    }

    override fun serviceCutout(bitmap: Bitmap): Observable<Bitmap> {
        return EnergyService.cutoutImage(bitmap)
    }

    override suspend fun serviceCutoutKt(srcBitmap: Bitmap):Bitmap?{
        // Only the first option, the app's VIP flag, changes between calls; the string labels that
        // follow are fixed.
        val bean = EnergyService.cutoutImage(srcBitmap, AiServiceOptions(App.getApp().isVip,
            "抠图_成功率_图片上传", "抠图_成功率_图片上传成功", "抠图_成功率_服务器完成",
            "抠图_成功率_成功", "抠图_成功率_超时退出", "抠图"))

        // Any error code other than SUCCESS yields null, so callers cannot tell failure kinds
        // apart through this method.
        return if (bean.errorCode == ErrorCode.SUCCESS) {
            val bitmap = BitmapUtil.decodeBitmapFromFile(App.getApp(), bean.contentPath)
            // The file is deleted right after decoding, whether or not decoding produced a bitmap,
            // so contentPath cannot be read again later.
            FileUtil.deleteFile(bean.contentPath)
            bitmap?.let {
                // The result is scaled to the source dimensions; for example, a 1080x1920 input
                // always comes back as 1080x1920, even if the decoded server image is smaller.
                CutoutBitmapUtil.scaleBitmap(bitmap,srcBitmap.width,srcBitmap.height)
            }
        }else{
            null
        }
    }

    override fun smartErase(
        bitmap: Bitmap,
        amplificationScale: Int,
        paintX: Float,
        paintY: Float,
        paintSize: Int,
        TYPE_ERASER: Int,
        TYPE_RESTORE: Int
    ) {
        // The paint position, size and both mode constants are forwarded unchanged, with no checks
        // here.
        LocalAiService.smartErase(bitmap,amplificationScale, paintX, paintY,paintSize,TYPE_ERASER,TYPE_RESTORE)
    }

    override fun edgeSmooth(bitmap: Bitmap) {
        LocalAiService.edgeSmooth(bitmap)
    }

    override suspend fun serviceReplaceSky(srcBitmap: Bitmap,options: AiServiceOptions): Bitmap? {
        val bean =  EnergyService.replaceSkyImage(srcBitmap, options)
        // Failure handling matches serviceCutoutKt: any non-SUCCESS code returns null, and the
        // file is removed after decoding.
        return if (bean.errorCode == ErrorCode.SUCCESS) {
            val bitmap = BitmapUtil.decodeBitmapFromFile(App.getApp(), bean.contentPath)
            FileUtil.deleteFile(bean.contentPath)
            bitmap?.let {
                // Unlike serviceCutoutKt, scaling here goes through BitmapUtil.scaleXYBitmap, and
                // the options come from the caller instead of being built here.
                BitmapUtil.scaleXYBitmap(bitmap, srcBitmap.width, srcBitmap.height)
            }
        } else {
            null
        }
    }

    override fun blemishRemoval(source: Bitmap, mask: Bitmap): Bitmap {
        return LocalAiService.blemishRemoval(source, mask)
    }

    override fun manualCut(source: Bitmap, mask: Bitmap): Observable<Bitmap> {
        return LocalAiService.manualCutoutObservable(AIServiceLib.getContext(), source, mask)
    }
}
