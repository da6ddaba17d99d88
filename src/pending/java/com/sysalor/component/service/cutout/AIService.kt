package com.sysalor.component.service.cutout

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.Rect
import com.sysalor.aiservice.bean.AiServiceOptions
import q.a.l
import q.a.s_2

/**
 * The suspend methods whose names end in Kt return a Bitmap directly instead of a wrapper type.
 */
interface AIService {
    fun localCutout(bitmap: Bitmap): l<Bitmap>
    fun serviceCutout(bitmap: Bitmap): l<Bitmap>
    fun localCutSky(bitmap: Bitmap): l<Bitmap>
    /**
     * Only manualRefine returns s_2; the other wrapped bitmap operations return l.
     */
    fun manualRefine(
        strength: Float,
        inputBitmap: Bitmap,
        guideBitmap: Bitmap,
        matrixPathData: Path,
        guideBitmapPathData: Bitmap
    ): s_2<Bitmap>

    fun manualCut(croppedBitmap: Bitmap, croppedPenLayerBitmap: Bitmap): l<Bitmap>
    fun getROI(mBitmap: Bitmap): Rect
    fun blemishRemoval(croppedBitmap: Bitmap?, croppedPenLayerBitmap: Bitmap?): Bitmap?
    fun edgeSmooth(mInputBitmap: Bitmap?)
    fun smartErase(
        mInputBitmap: Bitmap?,
        penSize: Int,
        zoomScale: Float,
        imageOffsetX: Float,
        imageOffsetY: Float,
        customTextureId: Int,
        backgroundStyle: Int
    )

    fun localRemoveObject(croppedBitmap: Bitmap?, croppedPenLayerBitmap: Bitmap?): l<Bitmap>
    fun serviceRemoveObject(bitmapCopy: Bitmap?, mosaicCopy: Bitmap?): l<Bitmap>
    suspend fun localCutoutKt(bitmap: Bitmap): Bitmap
    suspend fun serviceCutoutKt(bitmap: Bitmap): Bitmap
    suspend fun localCutSkyKt(bitmap: Bitmap): Bitmap
    /**
     * Only the service sky replacement takes AiServiceOptions.
     */
    suspend fun serviceReplaceSky(bitmap: Bitmap, aiServiceOptions: AiServiceOptions): Bitmap
}
