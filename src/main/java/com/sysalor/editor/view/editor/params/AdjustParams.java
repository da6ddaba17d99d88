/*
 * Holds one complete set of photo adjustment values: seventeen float sliders, plus a nested curve
 * set and a nested HSL set, all public and also reachable through getter and setter pairs.
 * set(AdjustParams) copies another instance into this one. It writes the floats directly and hands
 * the two nested objects to their own set methods, so this object keeps its own nested instances.
 * equals(AdjustParams) compares every float with Float.compare and then defers to the nested
 * objects' equality, so two instances match only when every slider, curve array and HSL
 * coefficient matches.
 */
package com.sysalor.editor.view.editor.params;

import com.sysalor.editor.view.editor.params.curve.CurveParams;
import com.sysalor.editor.view.editor.params.hsl.HslParams;

import java.io.Serializable;

/**
 * Most sliders start at 0. Contrast, saturation and structure start at 1, warmth at 5000 and
 * vignette at 0.75, and the nested curve and HSL objects start from their own defaults.
 */
public class AdjustParams implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it makes instances written under the
     * old value fail to load with InvalidClassException.
     */
    public static final long serialVersionUID = -3341152007024079575L;

    // 自动
    public float auto = 0f;

    // 曲线调整参数
    public CurveParams curveParams = new CurveParams();

    // HSL 调整参数
    public HslParams hslParams = new HslParams();

    // 曝光
    public float exposure = 0f;

    // 亮度
    public float brightness = 0f;

    // 对比度
    public float contrast = 1f;

    // 高亮
    public float highlight = 0f;

    // 阴影
    public float shadow = 0f;

    // 色温
    public float warmth = 5000f;

    // 色调
    public float tint = 0f;

    // 色相调整
    public float hue = 0f;

    // 自然饱和度
    public float vibrance = 0f;

    // 饱和度
    public float saturation = 1f;

    // 晕影
    public float vignette = 0.75f;

    // 褪色
    public float fade = 0f;

    // 锐化
    public float sharpen = 0f;

    // 噪点
    public float grain = 0f;

    // 质感
    public float structure = 1f;

    // 景深
    public float depth = 0f;

    /**
     * Getters return fields as stored, with no clamping; getCurveParams and getHslParams return
     * the live nested objects, so edits made through them change this instance.
     */
    public float getAuto() {
        return auto;
    }

    public float getExposure() {
        return exposure;
    }

    public float getBrightness() {
        return brightness;
    }

    public float getContrast() {
        return contrast;
    }

    public float getHighlight() {
        return highlight;
    }

    public float getShadow() {
        return shadow;
    }

    public float getWarmth() {
        return warmth;
    }

    public float getTint() {
        return tint;
    }

    public float getHue() {
        return hue;
    }

    public float getVibrance() {
        return vibrance;
    }

    public float getSaturation() {
        return saturation;
    }

    public float getVignette() {
        return vignette;
    }

    public float getFade() {
        return fade;
    }

    public float getSharpen() {
        return sharpen;
    }

    public float getGrain() {
        return grain;
    }

    public float getStructure() {
        return structure;
    }

    public float getDepth() {
        return depth;
    }

    public CurveParams getCurveParams() {
        return curveParams;
    }

    public HslParams getHslParams() {
        return hslParams;
    }

    /**
     * Setters store any float unchecked, including NaN or values outside whatever range the
     * sliders use.
     */
    public void setAuto(float auto) {
        this.auto = auto;
    }

    public void setExposure(float exposure) {
        this.exposure = exposure;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public void setHighlight(float highlight) {
        this.highlight = highlight;
    }

    public void setShadow(float shadow) {
        this.shadow = shadow;
    }

    public void setWarmth(float warmth) {
        this.warmth = warmth;
    }

    public void setTint(float tint) {
        this.tint = tint;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    public void setVibrance(float vibrance) {
        this.vibrance = vibrance;
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void setVignette(float vignette) {
        this.vignette = vignette;
    }

    public void setFade(float fade) {
        this.fade = fade;
    }

    public void setSharpen(float sharpen) {
        this.sharpen = sharpen;
    }

    public void setGrain(float grain) {
        this.grain = grain;
    }

    public void setStructure(float structure) {
        this.structure = structure;
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    /**
     * Copies into the existing curve object instead of replacing it, so references taken earlier
     * from getCurveParams still see this instance's curves; a null argument throws
     * NullPointerException inside CurveParams.set.
     */
    public void setCurveParams(CurveParams curveParams) {
        this.curveParams.set(curveParams);
    }

    /**
     * Like setCurveParams, it keeps the existing HslParams instance and overwrites its twenty-four
     * coefficients; null throws NullPointerException.
     */
    public void setHslParams(HslParams hslParams) {
        this.hslParams.set(hslParams);
    }

    /**
     * Each step writes a different field, so their order does not matter. HSL values end up as
     * independent copies, but CurveParams.set assigns the curve arrays by reference, so afterwards
     * both instances share the same PointF arrays. A null argument throws NullPointerException at
     * the first field read.
     */
    public void set(AdjustParams adjustParams) {
        setAuto(adjustParams.auto);
        setCurveParams(adjustParams.curveParams);
        setHslParams(adjustParams.hslParams);
        setExposure(adjustParams.exposure);
        setBrightness(adjustParams.brightness);
        setContrast(adjustParams.contrast);
        setHighlight(adjustParams.highlight);
        setShadow(adjustParams.shadow);
        setWarmth(adjustParams.warmth);
        setTint(adjustParams.tint);
        setHue(adjustParams.hue);
        setVibrance(adjustParams.vibrance);
        setSaturation(adjustParams.saturation);
        setVignette(adjustParams.vignette);
        setFade(adjustParams.fade);
        setSharpen(adjustParams.sharpen);
        setGrain(adjustParams.grain);
        setStructure(adjustParams.structure);
        setDepth(adjustParams.depth);
    }

    /**
     * Overloads rather than overrides Object.equals, so it is picked only when the argument's
     * compile-time type is AdjustParams; calls with an Object argument, such as from collections,
     * fall back to Object.equals.
     */
    public boolean equals(AdjustParams adjustParams) {
        // Float.compare treats NaN as equal to NaN and 0.0f as unequal to -0.0f, so brightness
        // 0.0f against -0.0f gives false. The nested checks run only after every float matched:
        // curveParams.equals resolves to CurveParams.equals(CurveParams), and hslParams.equals to
        // HslParams.equals(Object). Null throws NullPointerException.
        return Float.compare(adjustParams.auto, auto) == 0
                && Float.compare(adjustParams.exposure, exposure) == 0
                && Float.compare(adjustParams.brightness, brightness) == 0
                && Float.compare(adjustParams.contrast, contrast) == 0
                && Float.compare(adjustParams.highlight, highlight) == 0
                && Float.compare(adjustParams.shadow, shadow) == 0
                && Float.compare(adjustParams.warmth, warmth) == 0
                && Float.compare(adjustParams.tint, tint) == 0
                && Float.compare(adjustParams.hue, hue) == 0
                && Float.compare(adjustParams.vibrance, vibrance) == 0
                && Float.compare(adjustParams.saturation, saturation) == 0
                && Float.compare(adjustParams.vignette, vignette) == 0
                && Float.compare(adjustParams.fade, fade) == 0
                && Float.compare(adjustParams.sharpen, sharpen) == 0
                && Float.compare(adjustParams.grain, grain) == 0
                && Float.compare(adjustParams.structure, structure) == 0
                && Float.compare(adjustParams.depth, depth) == 0
                && curveParams.equals(adjustParams.curveParams)
                && hslParams.equals(adjustParams.hslParams);
    }
}
