/*
 * A thin view model that forwards sky-replacement requests to the shared
 * ReplaceSkyRepository.INSTANCE and adds one flow of its own. getMaterial picks where the material
 * list comes from: serviceId 0 builds the original item on the spot, and any other id is fetched
 * by id. processSkyPicture sends the bitmap to the AI service and records analytics. It then
 * merges the service result back into the source image.
 */
package com.sysalor.editor.replacesky.viewmodel

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.util.CutoutBitmapUtil
import com.sysalor.common.analytics.analysis
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import com.sysalor.editor.replacesky.bean.ReplaceSkyBean
import com.sysalor.editor.replacesky.bean.ReplaceSkyConfig
import com.sysalor.editor.replacesky.repository.ReplaceSkyRepository
import io.reactivex.Observable

class ReplaceSkyViewModel(application: Application) : AndroidViewModel(application) {

    fun getSkyConfig(replaceSkyBean: ReplaceSkyBean): Observable<ReplaceSkyConfig> {
        return ReplaceSkyRepository.INSTANCE.getSkyConfig(replaceSkyBean)
    }

    fun download(bean: ReplaceSkyBean): Observable<Int> {
        return ReplaceSkyRepository.INSTANCE.download(bean)
    }

    fun cutSky(bitmap: Bitmap): Observable<Bitmap> {
        return ReplaceSkyRepository.INSTANCE.cutSky(bitmap)
    }

    suspend fun cutSkyKt(bitmap: Bitmap): Bitmap? {
        return ReplaceSkyRepository.INSTANCE.cutSkyKt(bitmap)
    }

    fun getOriginItem(imageUri: Uri): List<ReplaceSkyBean> {
        return ReplaceSkyRepository.INSTANCE.getOriginItem(imageUri)
    }

    /**
     * serviceId 0 wraps the repository's synchronous getOriginItem result in Observable.just, so
     * it emits one list at once. Any other id, for example 5, is passed to serviceMaterial as it
     * is.
     */
    fun getMaterial(serviceId: Int, imageUri: Uri): Observable<List<ReplaceSkyBean>> {
        return if (serviceId == 0) {
            Observable.just(ReplaceSkyRepository.INSTANCE.getOriginItem(imageUri))
        } else {
            ReplaceSkyRepository.INSTANCE.serviceMaterial(serviceId)
        }
    }

    /**
     * When uri is null, the original item is built from the bitmap. When a uri is given, the
     * bitmap is ignored and the Uri overload decides. The serviceId rule is the same in both
     * cases.
     */
    fun getMaterial(serviceId: Int, uri: Uri?, bitmap: Bitmap): Observable<List<ReplaceSkyBean>> {
        return if (uri == null) {
            if (serviceId == 0) {
                Observable.just(ReplaceSkyRepository.INSTANCE.getOriginItem(bitmap))
            } else {
                ReplaceSkyRepository.INSTANCE.serviceMaterial(serviceId)
            }
        } else {
            getMaterial(serviceId, uri)
        }
    }

    /**
     * Returns null whenever the AI service returns null. Exactly one of the failure or success
     * analytics events is sent for each call.
     */
    suspend fun processSkyPicture(context: Context, bitmap: Bitmap): Bitmap? {
        // The named arguments are analytics event labels for the upload, completion and timeout
        // stages. jobTimePrefixAnal is the prefix label.
        val options = AiServiceOptions(
            false,
            startServiceAnal = "换天空_成功率_图片上传",
            uploadSuccessAnal = "换天空_成功率_图片上传成功",
            successGetResultAnal = "换天空_成功率_服务器完成",
            timeoutAnal = "换天空_成功率_超时退出",
            jobTimePrefixAnal = "换天空"
        )
        val serviceBitmap = AIServiceWrap.replaceSkyKt(bitmap, options)
        if (serviceBitmap == null) {
            analysis(context, "换天空_成功率_失败")
        }

        var cutBitmap: Bitmap? = null
        if (serviceBitmap != null) {
            analysis(context, "换天空_成功率_成功")
            // The returned bitmap is built from both the original bitmap and the service output.
            cutBitmap = CutoutBitmapUtil.extractBitmap0(bitmap, serviceBitmap)
        }

        return cutBitmap
    }
}
