// Stand-in for the GL image library (com.brarazo.gles, not served): GLMultipleFilter, on the CPU, for the project's callers.
package com.brarazo.gles.filter;

import android.graphics.PointF;

/**
 * The basic adjustments in one pass, in this order: sharpness (see {@link GLSharpenFilter}),
 * exposure, brightness, contrast, highlights and shadows, temperature and tint (white balance),
 * hue, vibrance, saturation, gamma, fade, grain (size) and vignette. Each value means what it does
 * in the single filter of that name, with the same neutral value; in addition highlights and
 * shadows (-1..1, 0 = unchanged) brighten (positive) or darken (negative) the bright or the dark
 * tones, and fade (0..1) lifts the black point, washing the image out.
 */
public class GLMultipleFilter extends GLPointFilter {
    private static final float VIGNETTE_END = 1f;
    private volatile float exposure = 0f;
    private volatile float brightness = 0f;
    private volatile float contrast = 1f;
    private volatile float highlights = 0f;
    private volatile float shadows = 0f;
    private volatile float temperature = 5000f;
    private volatile float tint = 0f;
    private volatile float hue = 0f;
    private volatile float vibrance = 0f;
    private volatile float saturation = 1f;
    private volatile float vignetteStart = 0.75f;
    private volatile float fade = 0f;
    private volatile float sharpness = 0f;
    private volatile float size = 0f;
    private volatile float gamma = 1f;
    private volatile float[] vignetteColor = {0f, 0f, 0f};
    private volatile PointF vignetteCenter = new PointF(0.5f, 0.5f);

    public float getExposure() {
        return exposure;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public float getHighlights() {
        return highlights;
    }

    public void setHighlights(float highlights) {
        this.highlights = highlights;
    }

    public float getShadows() {
        return shadows;
    }

    public void setShadows(float shadows) {
        this.shadows = shadows;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public float getTint() {
        return tint;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public float getVibrance() {
        return vibrance;
    }

    public void setVibrance(float vibrance) {
        this.vibrance = vibrance;
    }

    public float getSaturation() {
        return saturation;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public float getVignetteStart() {
        return vignetteStart;
    }

    public void setVignetteStart(float vignetteStart) {
        this.vignetteStart = vignetteStart;
    }

    public float getFade() {
        return fade;
    }

    public void setFade(float fade) {
        this.fade = fade;
    }

    public float getSharpness() {
        return sharpness;
    }

    public void setSharpness(float sharpness) {
        this.sharpness = sharpness;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getGamma() {
        return gamma;
    }

    public void setGamma(float gamma) {
        this.gamma = gamma;
    }

    public void setVignetteColor(float[] vignetteColor) {
        this.vignetteColor = vignetteColor;
    }

    public void setVignetteCenter(PointF vignetteCenter) {
        this.vignetteCenter = vignetteCenter;
    }

    @Override
    public void draw(int[] pixels, int width, int height) {
        GLSharpenFilter.apply(pixels, width, height, sharpness);
        super.draw(pixels, width, height);
    }

    @Override
    protected void filter(float[] rgb, float x, float y) {
        GLExposureFilter.apply(rgb, exposure);
        GLBrightnessFilter.apply(rgb, brightness);
        GLContrastFilter.apply(rgb, contrast);
        float lum = GLColor.clamp(GLColor.luminance(rgb), 0f, 1f);
        float tone = shadows * 0.5f * (1f - lum) * (1f - lum) + highlights * 0.5f * lum * lum;
        for (int i = 0; i < 3; i++) rgb[i] += tone;
        GLTemperatureFilter.apply(rgb, temperature);
        GLLightColorFilter.apply(rgb, tint);
        GLHueFilter.apply(rgb, hue);
        GLVibranceFilter.apply(rgb, vibrance);
        GLSaturationFilter.apply(rgb, saturation);
        GLGammaFilter.apply(rgb, gamma);
        float black = 0.3f * fade;
        for (int i = 0; i < 3; i++) rgb[i] = black + rgb[i] * (1f - black);
        GLParticlesFilter.apply(rgb, x, y, size);
        GLVignetteFilter.apply(rgb, x, y, vignetteCenter, vignetteColor, vignetteStart, VIGNETTE_END);
    }
}
