/*
 * Offers one suspend entry point per image feature. Each one pairs an AiServiceOptions with a
 * feature-specific multipart builder that wraps the bitmap, then hands both to
 * ImageEngineRepository.INSTANCE.startVolcanoService and returns its AiServiceResultBean
 * unchanged. The default options are rebuilt on every call, so AIServiceLib.isVip() is read at
 * call time and each feature gets its own label strings. The same options instance goes to both
 * the builder and the repository. Three features first cap the bitmap size, and every call except
 * comic and emotion switches to Dispatchers.IO before building the request.
 */
package com.sysalor.aiservice.service

import android.graphics.Bitmap
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.AiServiceResultBean
import com.sysalor.aiservice.repository.multipart.volcano.ComicMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.ConvertMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.EmotionEditMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.EnhanceMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.GeneralSegmentMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.ImageFlowMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.OverResolutionMultipartImpl
import com.sysalor.aiservice.repository.multipart.volcano.SkySegmentMultipartImpl
import com.sysalor.aiservice.repository.volcano.ImageEngineRepository
import com.sysalor.aiservice.util.CutoutBitmapUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no fields, so each call depends only on its arguments and on the repository it delegates
 * to.
 */
object VolcanoService {
    /**
     * 漫画脸
     */
    suspend fun volcEngineComic(
        bitmap: Bitmap,
        options: AiServiceOptions = AiServiceOptions(
            AIServiceLib.isVip(),
            "漫画脸图片上传",
            null,
            "漫画脸服务器完成",
            "漫画脸成功"
        )
    ): AiServiceResultBean = ImageEngineRepository.INSTANCE.startVolcanoService(
        options,
        ComicMultipartImpl(bitmap, options)
    )

    /**
     * 老照片修复
     */
    suspend fun volcEngineConvert(
        bitmap: Bitmap,
        options: AiServiceOptions = AiServiceOptions(
            AIServiceLib.isVip(),
            "老照片修复上传",
            null,
            "老照片修复服务器成功",
            "老照片修复完成"
        )
    ): AiServiceResultBean = withContext(Dispatchers.IO) {
        // The comparison is strict: a 2000x2000 image is sent as is, while 3000x1500 is scaled
        // because its width alone exceeds the limit.
        val scaleBitmap = if (bitmap.width > 2000 || bitmap.height > 2000) {
            // Both bounds are passed as 2000, and how the aspect ratio is treated is left to
            // CutoutBitmapUtil.scaleBitmap.
            CutoutBitmapUtil.scaleBitmap(bitmap, 2000, 2000)
        } else {
            // Within the limit, the caller's own bitmap reference is passed on directly.
            bitmap
        }
        // The builder receives scaleBitmap rather than the original, so the size cap applies to
        // what is uploaded.
        return@withContext ImageEngineRepository.INSTANCE.startVolcanoService(
            options,
            ConvertMultipartImpl(scaleBitmap, options)
        )
    }

    /**
     * 表情编辑
     */
    suspend fun volcEngineEmotion(
        bitmap: Bitmap,
        type: String,
        options: AiServiceOptions = AiServiceOptions(
            AIServiceLib.isVip(),
            "表情编辑图片上传",
            null,
            "表情编辑服务器完成",
            "表情编辑成功"
        )
    ): AiServiceResultBean = ImageEngineRepository.INSTANCE.startVolcanoService(
        options,
        EmotionEditMultipartImpl(bitmap, type, options)
    )

    /**
     * 图像增强
     */
    suspend fun volcEngineEnhance(
        bitmap: Bitmap,
        options: AiServiceOptions = AiServiceOptions(
            AIServiceLib.isVip(),
            "图像增强图片上传",
            null,
            "图像增强服务器完成",
            "图像增强成功"
        )
    ): AiServiceResultBean = withContext(Dispatchers.IO) {
        // Unlike conversion and image flow, enhancement sends the bitmap at whatever size it
        // arrives; only the dispatcher changes.
        return@withContext ImageEngineRepository.INSTANCE.startVolcanoService(
            options,
            EnhanceMultipartImpl(bitmap, options)
        )
    }

    /**
     * 火山抠图
     */
    suspend fun volcEngineGeneralSegment(
        bitmap: Bitmap,
        options: AiServiceOptions = AiServiceOptions(
            AIServiceLib.isVip(),
            "火山抠图上传",
            null,
            "火山抠图服务器成功",
            "火山抠图成功"
        )
    ): AiServiceResultBean = withContext(Dispatchers.IO) {
        // Segmentation also skips the size cap and passes the caller's bitmap straight to
        // GeneralSegmentMultipartImpl.
        return@withContext ImageEngineRepository.INSTANCE.startVolcanoService(
            options,
            GeneralSegmentMultipartImpl(bitmap, options)
        )
    }

    /**
     * 图片变动图
     */
    suspend fun volcEngineImageFlow(
        bitmap: Bitmap,
        options: AiServiceOptions = AiServiceOptions(
            AIServiceLib.isVip(),
            "图片变动图图片上传",
            null,
            "图片变动图服务器完成",
            "图片变动图成功"
        )
    ): AiServiceResultBean = withContext(Dispatchers.IO) {
        // Uses the same 2000-pixel cap as volcEngineConvert, so a 4000x1000 bitmap is scaled and a
        // 1999x1999 one is not.
        val scaleBitmap = if (bitmap.width > 2000 || bitmap.height > 2000) {
            CutoutBitmapUtil.scaleBitmap(bitmap, 2000, 2000)
        } else {
            bitmap
        }
        return@withContext ImageEngineRepository.INSTANCE.startVolcanoService(
            options,
            ImageFlowMultipartImpl(scaleBitmap, options)
        )
    }

    /**
     * 照片变高清
     */
    suspend fun volcEngineOverResolution(
        bitmap: Bitmap,
        options: AiServiceOptions = AiServiceOptions(
            AIServiceLib.isVip(),
            "图片变高清图片上传",
            null,
            "图片变高清服务器完成",
            "图片变高清成功"
        )
    ): AiServiceResultBean = withContext(Dispatchers.IO) {
        // This cap is tighter than in the other features: 1200x800 is scaled because its width
        // exceeds 1000, while 1000x1000 passes through untouched.
        val scaleBitmap = if (bitmap.width > 1000 || bitmap.height > 1000) {
            CutoutBitmapUtil.scaleBitmap(bitmap, 1000, 1000)
        } else {
            bitmap
        }
        // When scaling happened, the reduced bitmap is the one OverResolutionMultipartImpl
        // receives.
        return@withContext ImageEngineRepository.INSTANCE.startVolcanoService(
            options,
            OverResolutionMultipartImpl(scaleBitmap, options)
        )
    }

    /**
     * 换天空
     */
    suspend fun volcEngineSkySegment(
        bitmap: Bitmap,
        options: AiServiceOptions = AiServiceOptions(
            AIServiceLib.isVip(),
            "换天空图片上传",
            null,
            "换天空服务器完成",
            "换天空成功"
        )
    ): AiServiceResultBean = withContext(Dispatchers.IO) {
        // There is no size cap here; the unscaled bitmap goes to SkySegmentMultipartImpl on the IO
        // dispatcher.
        return@withContext ImageEngineRepository.INSTANCE.startVolcanoService(
            options,
            SkySegmentMultipartImpl(bitmap, options)
        )
    }
}
