/*
 * Applies a fixed chain of GL image adjustments to one source bitmap and renders the result. The
 * constructor loads the bitmap, maps each of 14 slider values in paramsData to its filter's range,
 * and adds the filters to one group, exposure first and particles last. The filters are kept as
 * fields, so updateParamsData and each single-value update change parameters on the same instances
 * and then call render. The mappings are repeated in init, updateParamsData and the single
 * updates, so a changed range must be edited in all three places.
 */
package com.sysalor.editor.view.editor.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import com.brarazo.gles.GLImage
import com.brarazo.gles.filter.GLBrightnessFilter
import com.brarazo.gles.filter.GLContrastFilter
import com.brarazo.gles.filter.GLEmbossFilter
import com.brarazo.gles.filter.GLExposureFilter
import com.brarazo.gles.filter.GLFilterGroup
import com.brarazo.gles.filter.GLGammaFilter
import com.brarazo.gles.filter.GLHighlightShadowFilter
import com.brarazo.gles.filter.GLHueFilter
import com.brarazo.gles.filter.GLLightColorFilter
import com.brarazo.gles.filter.GLParticlesFilter
import com.brarazo.gles.filter.GLSaturationFilter
import com.brarazo.gles.filter.GLSharpenFilter
import com.brarazo.gles.filter.GLTemperatureFilter
import com.brarazo.gles.filter.GLVibranceFilter
import com.brarazo.gles.filter.GLVignetteFilter

/**
 * paramsData needs at least 14 values, indexed 0 to 13; a shorter array throws during
 * construction. Inputs of 0 and 1 give the ends of the ranges noted beside each mapping, and
 * nothing clamps, so values outside 0..1 go past them.
 */
class AdjustUtil(
    context: Context,
    sourceBitmap: Bitmap,//source
    paramsData: FloatArray
) {
    private var glImage: GLImage = GLImage(context)
    /**
     * The order of addFilter calls in init fixes the processing order; no update method changes
     * it.
     */
    private val filterGroup: GLFilterGroup = GLFilterGroup()
    private val exposureFilter: GLExposureFilter = GLExposureFilter()
    private val brightnessFilter: GLBrightnessFilter = GLBrightnessFilter()
    private val contrastFilter: GLContrastFilter = GLContrastFilter()
    private val vibranceFilter: GLVibranceFilter = GLVibranceFilter()
    private val saturationFilter: GLSaturationFilter = GLSaturationFilter()
    private val highlightShadowFilter: GLHighlightShadowFilter = GLHighlightShadowFilter()
    private val vignetteFilter: GLVignetteFilter = GLVignetteFilter()
    private val temperatureFilter: GLTemperatureFilter = GLTemperatureFilter()
    private val lightColorFilter: GLLightColorFilter = GLLightColorFilter()
    private val hueFilter: GLHueFilter = GLHueFilter()
    private val gammaFilter: GLGammaFilter = GLGammaFilter()
    private val embossFilter: GLEmbossFilter = GLEmbossFilter()
    private val sharpenFilter: GLSharpenFilter = GLSharpenFilter()
    private val particlesFilter: GLParticlesFilter = GLParticlesFilter()


    init {
        glImage.setImage(sourceBitmap)
        // 曝光 -2.5 2.5
        val expose = paramsData[0] * 5f - 2.5f
        exposureFilter.setExposure(expose)
        filterGroup.addFilter(exposureFilter)
        // 亮度 0 0.3
        val light = paramsData[1] * 0.3f
        brightnessFilter.setBrightness(light)
        filterGroup.addFilter(brightnessFilter)
        // 对比度 0.25  1.75
        val contrast = paramsData[2] * 1.5f + 0.25f
        contrastFilter.setContrast(contrast)
        filterGroup.addFilter(contrastFilter)

        // 鲜明度 -10 10
        val vibration = paramsData[3] * 20f - 10f
        vibranceFilter.setVibrance(vibration)
        filterGroup.addFilter(vibranceFilter)
        // 饱和度 0 2
        val saturation = paramsData[4] * 2f
        saturationFilter.setSaturation(saturation)
        filterGroup.addFilter(saturationFilter)
        // 白色阴影 白色 0 2 黑色-1 1
        val highlights = paramsData[5] * 2f
        val shadows = paramsData[5] * 2f - 1
        highlightShadowFilter.setHighlights(highlights)
        highlightShadowFilter.setShadows(shadows)
        filterGroup.addFilter(highlightShadowFilter)
        // 暗角 内 0.75 -外 0
        vignetteFilter.setVignetteColor(floatArrayOf(0.0f, 0.0f, 0.0f))
        vignetteFilter.setVignetteCenter(PointF(0.5f, 0.5f))
        // Inverted: 0 gives start 0.75 and 1 gives 0.
        val vignette = 0.75f - paramsData[6] * 0.75f
        vignetteFilter.setVignetteStart(vignette)
        filterGroup.addFilter(vignetteFilter)
        // 色温 4000 - 6000
        val temperature = 4000F + paramsData[7] * 2000.0f
        temperatureFilter.setTemperature(temperature)
        filterGroup.addFilter(temperatureFilter)
        // 色彩 -100 100
        val tint = paramsData[8] * 200f - 100f
        lightColorFilter.setTint(tint)
        filterGroup.addFilter(lightColorFilter)
        // 色调 -180 180
        val tone = paramsData[9] * 360f - 180f
        hueFilter.setHue(tone)
        filterGroup.addFilter(hueFilter)
        // 结构 0.5 1.5
        val gamma = paramsData[10] + 0.5f;
        gammaFilter.setGamma(gamma)
        filterGroup.addFilter(gammaFilter)

        // 描边 0 0.8
        val deep = paramsData[11] * 0.8f
        embossFilter.setIntensity(deep)
        filterGroup.addFilter(embossFilter)
        // 锐化 -2 2
        val sharpen = paramsData[12] * 4f - 2f
        sharpenFilter.setSharpness(sharpen)
        filterGroup.addFilter(sharpenFilter)
        // 大小 0 0.3
        val particle = paramsData[13] * 0.3f
        particlesFilter.setSize(particle)
        filterGroup.addFilter(particlesFilter)

        // Set once with the full group; later updates change parameters on the member filters and
        // call render without setting the filter again.
        glImage.setFilter(filterGroup)
    }

    // 渲染
    fun render(): Bitmap {
        // Renders the source through every filter in the group with its current parameters, so
        // each single update also reapplies the other thirteen settings.
        return glImage.save()
    }

    //对比度
    fun updateContrast(progress: Float): Bitmap {
        // Same mapping as index 2 in init.
        val contrast = progress * 1.5f + 0.25f
        this.contrastFilter.setContrast(contrast)
        return render()
    }

    // 描边 0 0.8
    fun updateDepth(progress: Float): Bitmap {
        val deep = progress * 0.8f
        this.embossFilter.setIntensity(deep)
        return render()
    }

    // 曝光 -2.5 2.5
    fun updateExposure(progress: Float): Bitmap {
        val exposure = progress * 5f - 2.5f
        this.exposureFilter.setExposure(exposure)
        return render()
    }

    // 亮度 0 0.3
    fun updateLight(progress: Float): Bitmap {
        val light = progress * 0.3f
        this.brightnessFilter.setBrightness(light)
        return render()
    }

    // 色彩 -100 100
    fun updateLightColor(progress: Float): Bitmap {
        val lightColor = progress * 200f - 100f
        this.lightColorFilter.setTint(lightColor)
        return render()
    }

    /**
     * Applies all 14 values with the same mappings as init, without adding filters again, and
     * renders once; this avoids one render per changed value.
     */
    fun updateParamsData(paramsData: FloatArray): Bitmap {
        // 曝光 -2.5 2.5
        val expose = paramsData[0] * 5f - 2.5f
        exposureFilter.setExposure(expose)

        // 亮度 0 0.3
        val light = paramsData[1] * 0.3f
        brightnessFilter.setBrightness(light)

        // 对比度 0.25  1.75
        val contrast = paramsData[2] * 1.5f + 0.25f
        contrastFilter.setContrast(contrast)

        // 鲜明度 -10 10
        val vibration = paramsData[3] * 20f - 10f
        vibranceFilter.setVibrance(vibration)

        // 饱和度 0 2
        val saturation = paramsData[4] * 2f
        saturationFilter.setSaturation(saturation)

        // 白色阴影 白色 0 2 黑色-1 1
        val highlights = paramsData[5] * 2f
        val shadows = paramsData[5] * 2f - 1
        highlightShadowFilter.setHighlights(highlights)
        highlightShadowFilter.setShadows(shadows)

        // 暗角 内 0.75 -外 0
        vignetteFilter.setVignetteColor(floatArrayOf(0.0f, 0.0f, 0.0f))
        vignetteFilter.setVignetteCenter(PointF(0.5f, 0.5f))
        val vignette = 0.75f - paramsData[6] * 0.75f
        vignetteFilter.setVignetteStart(vignette)

        // 色温 4000 - 6000
        val temperature = 4000F + paramsData[7] * 2000.0f
        temperatureFilter.setTemperature(temperature)

        // 色彩 -100 100
        val tint = paramsData[8] * 200f - 100f
        lightColorFilter.setTint(tint)

        // 色调 -180 180
        val tone = paramsData[9] * 360f - 180f
        hueFilter.setHue(tone)

        // 结构 0.5 1.5
        val gamma = paramsData[10] + 0.5f;
        gammaFilter.setGamma(gamma)

        // 描边 0 0.8
        val deep = paramsData[11] * 0.8f
        embossFilter.setIntensity(deep)
        // 锐化 -2 2
        val sharpen = paramsData[12] * 4f - 2f
        sharpenFilter.setSharpness(sharpen)

        // 大小 0 0.3
        val particle = paramsData[13] * 0.3f
        particlesFilter.setSize(particle)

        return render()
    }

    fun updateParticles(progress: Float): Bitmap {
        // Same mapping as index 13: 1 gives size 0.3 and 0 gives size 0.
        val particle = progress * 0.3f
        this.particlesFilter.setSize(particle)
        return render()
    }

    // 饱和度 0 2
    fun updateSaturation(progress: Float): Bitmap {
        val saturation = progress * 2f
        this.saturationFilter.setSaturation(saturation)
        return render()
    }

    // 白色阴影 白色 0 2 黑色-1 1
    fun updateShadow(progress: Float): Bitmap {
        // One value drives both highlights (0 to 2) and shadows (that value minus 1), matching
        // index 5 in init.
        val shadow = progress * 2f
        this.highlightShadowFilter.setHighlights(shadow)
        this.highlightShadowFilter.setShadows(shadow - 1)
        return render()
    }

    // 锐化 -2 2
    fun updateSharpen(progress: Float): Bitmap {
        val sharpen = progress * 4f - 2f
        this.sharpenFilter.setSharpness(sharpen)
        return render()
    }

    // 结构 0.5 1.5
    fun updateStructure(progress: Float): Bitmap {
        // Shifted without scaling, matching index 10 in init.
        val structure = progress + 0.5f;
        this.gammaFilter.setGamma(structure)
        return render()
    }

    // 色温 4000 - 6000
    fun updateTemperature(progress: Float): Bitmap {
        val temperature = 4000F + progress * 2000.0f
        this.temperatureFilter.setTemperature(temperature)
        return render()
    }

    // 色调 -180 180
    fun updateTone(progress: Float): Bitmap {
        val tone = progress * 360f - 180f
        this.hueFilter.setHue(tone)
        return render()
    }

    // 鲜明度 -10 10
    fun updateVibration(progress: Float): Bitmap {
        val vibration = progress * 20f - 10f
        this.vibranceFilter.setVibrance(vibration)
        return render()
    }

    // 暗角 内 0.75 -外 0
    fun updateVignette(progress: Float): Bitmap {
        // Center and color are set again on each call, as in updateParamsData.
        this.vignetteFilter.setVignetteCenter(PointF(0.5f, 0.5f))
        this.vignetteFilter.setVignetteColor(floatArrayOf(0.0f, 0.0f, 0.0f))
        val vignette = 0.75f - progress * 0.75f
        this.vignetteFilter.setVignetteStart(vignette)
        return render()
    }
}
