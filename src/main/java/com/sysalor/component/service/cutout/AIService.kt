/*
 * Contract for bitmap operations such as cutout, sky cutout, refining, object removal and erasing,
 * in local and server forms. Rx methods return an Observable or Single, while the Kt methods
 * suspend and return a nullable Bitmap.
 */
package com.sysalor.component.service.cutout

import android.graphics.Bitmap
import android.graphics.Path
import android.graphics.Rect
import com.sysalor.aiservice.bean.AiServiceOptions
import io.reactivex.Observable
import io.reactivex.Single

interface AIService {
    /**
     * Nullable, unlike serviceCutout, so callers must handle a missing stream.
     */
    fun localCutout(bitmap: Bitmap): Observable<Bitmap>?
    fun serviceCutout(bitmap: Bitmap): Observable<Bitmap>
    fun localCutSky(bitmap: Bitmap): Observable<Bitmap>?
    /**
     * Only manualRefine returns a Single; the other wrapped bitmap operations return an Observable.
     */
    fun manualRefine(
        strength: Float,
        inputBitmap: Bitmap,
        guideBitmap: Bitmap,
        matrixPathData: Path,
        guideBitmapPathData: Bitmap
    ): Single<Bitmap>

    fun manualCut(croppedBitmap: Bitmap, croppedPenLayerBitmap: Bitmap): Observable<Bitmap>
    fun getROI(mBitmap: Bitmap): Rect?
    fun blemishRemoval(croppedBitmap: Bitmap, croppedPenLayerBitmap: Bitmap): Bitmap
    /**
     * Returns nothing, so results are not delivered through the return value.
     */
    fun edgeSmooth(mInputBitmap: Bitmap)
    fun smartErase(
        mInputBitmap: Bitmap,
        penSize: Int,
        zoomScale: Float,
        imageOffsetX: Float,
        imageOffsetY: Int,
        customTextureId: Int,
        backgroundStyle: Int
    )

    fun localRemoveObject(croppedBitmap: Bitmap, croppedPenLayerBitmap: Bitmap): Observable<Bitmap>
    fun serviceRemoveObject(bitmapCopy: Bitmap, mosaicCopy: Bitmap): Observable<Bitmap>
    /**
     * Suspending counterparts of the Rx calls; serviceReplaceSky also takes AiServiceOptions and
     * has no Rx form.
     */
    suspend fun localCutoutKt(bitmap: Bitmap): Bitmap?
    suspend fun serviceCutoutKt(bitmap: Bitmap): Bitmap?
    suspend fun localCutSkyKt(bitmap: Bitmap): Bitmap?
    suspend fun serviceReplaceSky(bitmap: Bitmap, aiServiceOptions: AiServiceOptions): Bitmap?
}
