/*
 * Sends one image edit request per method and returns the service's answer. Each suspend method
 * pairs an endpoint path with a multipart builder for its inputs. It hands both, plus an
 * AiServiceOptions, to ImageEngineRepository.INSTANCE.startEnergyService and returns the resulting
 * AiServiceResultBean. Some methods first shrink a bitmap over 2000 px. The enhance methods
 * instead refuse anything over 4096 px and return an error bean without sending. The non-suspend
 * overloads bypass that path and return an Observable<Bitmap> from other repositories. Default
 * options are built on each call, so they read AIServiceLib.isVip at call time, along with three
 * fixed label strings.
 */
package com.sysalor.aiservice.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ErrorCode
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.repository.cartoon.ServiceCartoonRepository
import com.sysalor.aiservice.repository.cutout.ServiceCutoutRepository
import com.sysalor.aiservice.repository.multipart.energy.CartoonMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ChangeAgeMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ColorMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.CutoutMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.DynamicFaceMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.EnergyEnhanceFileMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.EnergyEnhanceMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.EnergyRemoveObjectMultipartImpl
import com.sysalor.aiservice.repository.multipart.energy.ReplaceSkyMultipartImpl
import com.sysalor.aiservice.repository.removeobj.RemoveObjectRepository
import com.sysalor.aiservice.repository.volcano.ImageEngineRepository
import com.sysalor.aiservice.util.CutoutBitmapUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import io.reactivex.Observable

/**
 * 火山引擎相关AI的调用
 */
object EnergyService {

    /**
     * 卡通功能
     */
    suspend fun cartoon(
        bitmap: Bitmap,
        type: Int = 4,
        options: AiServiceOptions = AiServiceOptions(
            isVip = AIServiceLib.isVip,
            startServiceAnal = "\u5361\u901a\u56fe\u7247\u4e0a\u4f20",
            successGetResultAnal = "\u5361\u901a\u670d\u52a1\u5668\u5b8c\u6210",
            endServiceAnal = "\u5361\u901a\u6210\u529f"
        )
    ): AiServiceResultBean = ImageEngineRepository.INSTANCE.startEnergyService(
        "v1/animeAvatar",
        options,
        CartoonMultipartImpl(bitmap, type, options)
    )

    /**
     * Observable counterpart of cartoon. It takes no type or options and does no size check, and
     * it leaves all work to ServiceCartoonRepository.
     */
    fun serviceCartoon(bitmap: Bitmap): Observable<Bitmap> {
        return ServiceCartoonRepository.INSTANCE.serviceCartoon(bitmap)
    }

    /**
     * 换月年龄功能
     */
    suspend fun changeAge(
        bitmap: Bitmap,
        age: Int,
        options: AiServiceOptions = AiServiceOptions(
            isVip = AIServiceLib.isVip,
            startServiceAnal = "\u53d8\u5e74\u9f84\u56fe\u7247\u4e0a\u4f20",
            successGetResultAnal = "\u53d8\u5e74\u9f84\u670d\u52a1\u5668\u5b8c\u6210",
            endServiceAnal = "\u53d8\u5e74\u9f84\u6210\u529f"
        )
    ): AiServiceResultBean {
        // The parameter is copied into a var so it can be swapped for a scaled copy; when both
        // sides are within 2000 the caller's bitmap is sent unchanged.
        var bitmapChangeAge = bitmap
        // Either side alone triggers scaling: 3000x1500 is scaled, while 2000x2000 passes as is
        // because the test is strictly greater than.
        if (bitmapChangeAge.width > 2000 || bitmapChangeAge.height > 2000) {
            // 2000x2000 is the bound handed to CutoutBitmapUtil.scaleBitmap, and the bitmap it
            // returns replaces the one that is sent.
            bitmapChangeAge = CutoutBitmapUtil.scaleBitmap(bitmapChangeAge, 2000, 2000)
        }
        // The same options object goes to the repository and into the builder, so both see one VIP
        // flag and one set of labels.
        return ImageEngineRepository.INSTANCE.startEnergyService(
            "v3/changeAgePic",
            options,
            ChangeAgeMultipartImpl(bitmapChangeAge, age, options)
        )
    }


    /**
     * 上色
     */
    suspend fun colorImage(
        bitmap: Bitmap,
        options: AiServiceOptions = AiServiceOptions(
            isVip = AIServiceLib.isVip,
            startServiceAnal = "\u7167\u7247\u4e0a\u8272\u56fe\u7247\u4e0a\u4f20",
            successGetResultAnal = "\u7167\u7247\u4e0a\u8272\u670d\u52a1\u5668\u5b8c\u6210",
            endServiceAnal = "\u7167\u7247\u4e0a\u8272\u6210\u529f"
        )
    ): AiServiceResultBean {
        var bitmapColor = bitmap
        // Same 2000 px rule as changeAge, applied before the builder is created so the upload
        // never holds the larger image.
        if (bitmapColor.width > 2000 || bitmapColor.height > 2000) {
            bitmapColor = CutoutBitmapUtil.scaleBitmap(bitmapColor, 2000, 2000)
        }
        return ImageEngineRepository.INSTANCE.startEnergyService(
            "v1/addColor",
            options,
            ColorMultipartImpl(bitmapColor, options)
        )
    }

    /**
     * 抠图
     */
    suspend fun cutoutImage(
        bitmap: Bitmap,
        options: AiServiceOptions = AiServiceOptions(
            isVip = AIServiceLib.isVip,
            startServiceAnal = "\u62a0\u56fe\u56fe\u7247\u4e0a\u4f20",
            successGetResultAnal = "\u62a0\u56fe\u670d\u52a1\u5668\u5b8c\u6210",
            endServiceAnal = "\u62a0\u56fe\u6210\u529f"
        )
    ): AiServiceResultBean = ImageEngineRepository.INSTANCE.startEnergyService(
        "v1/upload",
        options,
        CutoutMultipartImpl(bitmap, options)
    )

    /**
     * Kotlin prefers the overload that needs no default values, so cutoutImage(bitmap) resolves
     * here even inside a coroutine. To reach the suspend version, options must be passed
     * explicitly.
     */
    fun cutoutImage(bitmap: Bitmap): Observable<Bitmap>{
        // The VIP flag is read from AIServiceLib when this method runs, not when the Observable is
        // subscribed.
        return ServiceCutoutRepository.INSTANCE.serviceCut(bitmap, AIServiceLib.isVip)
    }

    /**
     * 动态人像
     */
    suspend fun dynamicFace(
        bitmap: Bitmap,
        templateId: Int,
        options: AiServiceOptions = AiServiceOptions(
            isVip = AIServiceLib.isVip,
            startServiceAnal = "\u52a8\u6001\u4eba\u50cf\u56fe\u7247\u4e0a\u4f20",
            successGetResultAnal = "\u52a8\u6001\u4eba\u50cf\u670d\u52a1\u5668\u5b8c\u6210",
            endServiceAnal = "\u52a8\u6001\u4eba\u50cf\u6210\u529f"
        )
    ): AiServiceResultBean {
        // This local holds the dynamic-face input despite its name; it follows the same 2000 px
        // scaling rule as changeAge.
        var bitmapChangeAge = bitmap
        if (bitmapChangeAge.width > 2000 || bitmapChangeAge.height > 2000) {
            bitmapChangeAge = CutoutBitmapUtil.scaleBitmap(bitmapChangeAge, 2000, 2000)
        }
        // templateId is the builder's last argument, after options, unlike the order of this
        // method's own parameters.
        return ImageEngineRepository.INSTANCE.startEnergyService(
            "v1/picFaceDriven",
            options,
            DynamicFaceMultipartImpl(bitmapChangeAge, options, templateId)
        )
    }

    /**
     * bitmap 超分
     */
    suspend fun energyEnhance(
        bitmap: Bitmap,
        handlerType:String,
        aiServiceOptions: AiServiceOptions = AiServiceOptions(
            isVip = AIServiceLib.isVip,
            startServiceAnal = "\u827e\u9e92\u8d85\u5206\u56fe\u7247\u4e0a\u4f20",
            successGetResultAnal = "\u827e\u9e92\u8d85\u5206\u670d\u52a1\u5668\u5b8c\u6210",
            endServiceAnal = "\u827e\u9e92\u8d85\u5206\u6210\u529f"
        )
    ): AiServiceResultBean = withContext(Dispatchers.IO) {
            // Both sides must be 4096 or less, inclusive: 4096x4096 is sent and 4097x100 is
            // rejected. Unlike the 2000 px methods, nothing is scaled here.
            if (bitmap.width <= 4096 && bitmap.height<= 4096){
                // The labeled return makes the repository result the value of the IO block, which
                // becomes this method's result.
                return@withContext ImageEngineRepository.INSTANCE.startEnergyService(
                    "v3/increase",
                    aiServiceOptions,
                    EnergyEnhanceMultipartImpl(bitmap,handlerType, aiServiceOptions)
                )
            }else{
                // The error bean is built locally, so no request is made and no upload label is
                // used.
                return@withContext AiServiceResultBean(ErrorCode.OTHER_ERROR,"width or height > 4096")
            }
        }

    /**
     * 文件 超分
     */
    suspend fun energyEnhance(
        imageUri: Uri,
        handlerType:String,
        aiServiceOptions: AiServiceOptions = AiServiceOptions(
            isVip = AIServiceLib.isVip,
            startServiceAnal = "\u827e\u9e92\u8d85\u5206\u56fe\u7247\u4e0a\u4f20",
            successGetResultAnal = "\u827e\u9e92\u8d85\u5206\u670d\u52a1\u5668\u5b8c\u6210",
            endServiceAnal = "\u827e\u9e92\u8d85\u5206\u6210\u529f"
        )
    ): AiServiceResultBean = withContext(Dispatchers.IO) {
        // These Options are used only to learn the image size without loading the full image into
        // memory.
        val options2 = BitmapFactory.Options()
        // With inJustDecodeBounds set, decodeStream allocates no pixels and only fills outWidth
        // and outHeight.
        options2.inJustDecodeBounds = true
        // Only the image bounds are read; the stream is closed afterwards
        AIServiceLib.context.contentResolver.openInputStream(
            imageUri
        )?.use {
            // The returned bitmap is ignored; only the fields written into options2 matter.
            BitmapFactory.decodeStream(it, null, options2)
        }

        // If openInputStream returns null, the decode is skipped and the size fields keep their
        // unset value. That value passes this check, so the request still goes ahead.
        if (options2.outWidth <= 4096 && options2.outHeight <= 4096){
            // The builder receives the Uri rather than a decoded bitmap, so reading the image
            // content is left to EnergyEnhanceFileMultipartImpl.
            return@withContext ImageEngineRepository.INSTANCE.startEnergyService(
                "v3/increase",
                aiServiceOptions,
                EnergyEnhanceFileMultipartImpl(imageUri,handlerType, aiServiceOptions)
            )
        }else{
            // The message matches the bitmap overload, so callers cannot tell from the bean which
            // overload rejected the image.
            return@withContext AiServiceResultBean(ErrorCode.OTHER_ERROR,"width or height > 4096")
        }
    }

    /**
     * 图片消除
     */
    suspend fun inpaintImage(
        sourceBitmap: Bitmap,
        maskBitmap: Bitmap,
        options: AiServiceOptions = AiServiceOptions(
            isVip = AIServiceLib.isVip,
            startServiceAnal = "\u6d88\u9664\u56fe\u7247\u4e0a\u4f20",
            successGetResultAnal = "\u6d88\u9664\u670d\u52a1\u5668\u5b8c\u6210",
            endServiceAnal = "\u6d88\u9664\u6210\u529f"
        )
    ): AiServiceResultBean {
        // Neither bitmap is scaled or checked for size here; source and mask are passed to the
        // builder exactly as received.
        return ImageEngineRepository.INSTANCE.startEnergyService(
            "/v3/inpaintUpload",
            options,
            EnergyRemoveObjectMultipartImpl(sourceBitmap, maskBitmap, options)
        )
    }

    /**
     * Like cutoutImage, a two-argument call resolves to this non-suspend overload, because the
     * suspend one would need its default options.
     */
    fun inpaintImage(sourceBitmap: Bitmap, maskBitmap: Bitmap): Observable<Bitmap> {
        // The VIP flag comes first here, ahead of the two bitmaps, unlike in the suspend path,
        // where it travels inside options.
        return RemoveObjectRepository.INSTANCE.serviceRemoveObject(
            AIServiceLib.isVip,
            sourceBitmap,
            maskBitmap
        )
    }

    /**
     * 换天空
     */
    suspend fun replaceSkyImage(
        bitmap: Bitmap,
        options: AiServiceOptions = AiServiceOptions(
            isVip = AIServiceLib.isVip,
            startServiceAnal = "\u6362\u5929\u7a7a\u56fe\u7247\u4e0a\u4f20",
            successGetResultAnal = "\u6362\u5929\u7a7a\u670d\u52a1\u5668\u5b8c\u6210",
            endServiceAnal = "\u6362\u5929\u7a7a\u6210\u529f"
        )
    ): AiServiceResultBean = ImageEngineRepository.INSTANCE.startEnergyService(
        "/v3/replaceSky",
        options,
        ReplaceSkyMultipartImpl(bitmap, options)
    )
}
