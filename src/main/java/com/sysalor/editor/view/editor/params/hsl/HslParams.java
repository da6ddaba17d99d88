/*
 * Holds twenty-four HSL adjustment coefficients in three groups of eight numbered slots (hue,
 * saturation and luminance), all starting at 0. Each slot has a plain getter and setter, and
 * set(HslParams) copies all twenty-four values from another instance. equals and hashCode cover
 * the same twenty-four fields under matching rules, so instances behave correctly as keys in
 * hash-based collections. Every field is a primitive float, so a copy made by set is fully
 * independent of its source, unlike the shared arrays of the curve parameters.
 */
package com.sysalor.editor.view.editor.params.hsl;

import java.io.Serializable;
import java.util.Objects;

public class HslParams implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it stops instances written under the
     * old value from deserializing, failing with InvalidClassException.
     */
    public static final long serialVersionUID = -1997104080416947989L;

    // 色调调整系数
    public float hueAdjust1 = 0f;
    /**
     * Slots 1 to 8 are separate independent fields; nothing here gives a slot number any meaning
     * or bounds its value.
     */
    public float hueAdjust2 = 0f;
    public float hueAdjust3 = 0f;
    public float hueAdjust4 = 0f;
    public float hueAdjust5 = 0f;
    public float hueAdjust6 = 0f;
    public float hueAdjust7 = 0f;
    public float hueAdjust8 = 0f;

    // 饱和度调整系数
    public float satAdjust1 = 0f;
    public float satAdjust2 = 0f;
    public float satAdjust3 = 0f;
    public float satAdjust4 = 0f;
    public float satAdjust5 = 0f;
    public float satAdjust6 = 0f;
    public float satAdjust7 = 0f;
    public float satAdjust8 = 0f;

    // 亮度调整系数
    public float lumAdjust1 = 0f;
    public float lumAdjust2 = 0f;
    public float lumAdjust3 = 0f;
    public float lumAdjust4 = 0f;
    public float lumAdjust5 = 0f;
    public float lumAdjust6 = 0f;
    public float lumAdjust7 = 0f;
    public float lumAdjust8 = 0f;

    /**
     * Getters and setters read and write fields directly with no range check, so NaN and
     * infinities are stored exactly as given.
     */
    public float getHueAdjust1() {
        return hueAdjust1;
    }

    public float getHueAdjust2() {
        return hueAdjust2;
    }

    public float getHueAdjust3() {
        return hueAdjust3;
    }

    public float getHueAdjust4() {
        return hueAdjust4;
    }

    public float getHueAdjust5() {
        return hueAdjust5;
    }

    public float getHueAdjust6() {
        return hueAdjust6;
    }

    public float getHueAdjust7() {
        return hueAdjust7;
    }

    public float getHueAdjust8() {
        return hueAdjust8;
    }

    public float getSatAdjust1() {
        return satAdjust1;
    }

    public float getSatAdjust2() {
        return satAdjust2;
    }

    public float getSatAdjust3() {
        return satAdjust3;
    }

    public float getSatAdjust4() {
        return satAdjust4;
    }

    public float getSatAdjust5() {
        return satAdjust5;
    }

    public float getSatAdjust6() {
        return satAdjust6;
    }

    public float getSatAdjust7() {
        return satAdjust7;
    }

    public float getSatAdjust8() {
        return satAdjust8;
    }

    public float getLumAdjust1() {
        return lumAdjust1;
    }

    public float getLumAdjust2() {
        return lumAdjust2;
    }

    public float getLumAdjust3() {
        return lumAdjust3;
    }

    public float getLumAdjust4() {
        return lumAdjust4;
    }

    public float getLumAdjust5() {
        return lumAdjust5;
    }

    public float getLumAdjust6() {
        return lumAdjust6;
    }

    public float getLumAdjust7() {
        return lumAdjust7;
    }

    public float getLumAdjust8() {
        return lumAdjust8;
    }

    /**
     * Each setter touches only its own slot; changing one hue slot leaves the matching saturation
     * and luminance slots untouched.
     */
    public void setHueAdjust1(float hueAdjust1) {
        this.hueAdjust1 = hueAdjust1;
    }

    public void setHueAdjust2(float hueAdjust2) {
        this.hueAdjust2 = hueAdjust2;
    }

    public void setHueAdjust3(float hueAdjust3) {
        this.hueAdjust3 = hueAdjust3;
    }

    public void setHueAdjust4(float hueAdjust4) {
        this.hueAdjust4 = hueAdjust4;
    }

    public void setHueAdjust5(float hueAdjust5) {
        this.hueAdjust5 = hueAdjust5;
    }

    public void setHueAdjust6(float hueAdjust6) {
        this.hueAdjust6 = hueAdjust6;
    }

    public void setHueAdjust7(float hueAdjust7) {
        this.hueAdjust7 = hueAdjust7;
    }

    public void setHueAdjust8(float hueAdjust8) {
        this.hueAdjust8 = hueAdjust8;
    }

    public void setSatAdjust1(float satAdjust1) {
        this.satAdjust1 = satAdjust1;
    }

    public void setSatAdjust2(float satAdjust2) {
        this.satAdjust2 = satAdjust2;
    }

    public void setSatAdjust3(float satAdjust3) {
        this.satAdjust3 = satAdjust3;
    }

    public void setSatAdjust4(float satAdjust4) {
        this.satAdjust4 = satAdjust4;
    }

    public void setSatAdjust5(float satAdjust5) {
        this.satAdjust5 = satAdjust5;
    }

    public void setSatAdjust6(float satAdjust6) {
        this.satAdjust6 = satAdjust6;
    }

    public void setSatAdjust7(float satAdjust7) {
        this.satAdjust7 = satAdjust7;
    }

    public void setSatAdjust8(float satAdjust8) {
        this.satAdjust8 = satAdjust8;
    }

    public void setLumAdjust1(float lumAdjust1) {
        this.lumAdjust1 = lumAdjust1;
    }

    public void setLumAdjust2(float lumAdjust2) {
        this.lumAdjust2 = lumAdjust2;
    }

    public void setLumAdjust3(float lumAdjust3) {
        this.lumAdjust3 = lumAdjust3;
    }

    public void setLumAdjust4(float lumAdjust4) {
        this.lumAdjust4 = lumAdjust4;
    }

    public void setLumAdjust5(float lumAdjust5) {
        this.lumAdjust5 = lumAdjust5;
    }

    public void setLumAdjust6(float lumAdjust6) {
        this.lumAdjust6 = lumAdjust6;
    }

    public void setLumAdjust7(float lumAdjust7) {
        this.lumAdjust7 = lumAdjust7;
    }

    public void setLumAdjust8(float lumAdjust8) {
        this.lumAdjust8 = lumAdjust8;
    }

    /**
     * Copies hue, then saturation, then luminance slots through the setters. Order does not matter
     * because each write targets a different field, and passing this same instance leaves it
     * unchanged. A null argument throws NullPointerException at the first read.
     */
    public void set(HslParams hslParams) {
        setHueAdjust1(hslParams.hueAdjust1);
        setHueAdjust2(hslParams.hueAdjust2);
        setHueAdjust3(hslParams.hueAdjust3);
        setHueAdjust4(hslParams.hueAdjust4);
        setHueAdjust5(hslParams.hueAdjust5);
        setHueAdjust6(hslParams.hueAdjust6);
        setHueAdjust7(hslParams.hueAdjust7);
        setHueAdjust8(hslParams.hueAdjust8);
        setSatAdjust1(hslParams.satAdjust1);
        setSatAdjust2(hslParams.satAdjust2);
        setSatAdjust3(hslParams.satAdjust3);
        setSatAdjust4(hslParams.satAdjust4);
        setSatAdjust5(hslParams.satAdjust5);
        setSatAdjust6(hslParams.satAdjust6);
        setSatAdjust7(hslParams.satAdjust7);
        setSatAdjust8(hslParams.satAdjust8);
        setLumAdjust1(hslParams.lumAdjust1);
        setLumAdjust2(hslParams.lumAdjust2);
        setLumAdjust3(hslParams.lumAdjust3);
        setLumAdjust4(hslParams.lumAdjust4);
        setLumAdjust5(hslParams.lumAdjust5);
        setLumAdjust6(hslParams.lumAdjust6);
        setLumAdjust7(hslParams.lumAdjust7);
        setLumAdjust8(hslParams.lumAdjust8);
    }

    /**
     * Overrides Object.equals, so this version is used by collections and by AdjustParams.equals
     * alike.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact class, so a subclass instance never equals a plain HslParams even
        // with identical values; this keeps the check symmetric.
        if (o == null || HslParams.class != o.getClass()) return false;
        HslParams hslParams = (HslParams) o;
        // Float.compare counts NaN as equal to NaN and 0.0f as unequal to -0.0f, so hueAdjust1 of
        // 0.0f against -0.0f gives false. Evaluation stops at the first slot that differs.
        return Float.compare(hslParams.hueAdjust1, hueAdjust1) == 0 &&
                Float.compare(hslParams.hueAdjust2, hueAdjust2) == 0 &&
                Float.compare(hslParams.hueAdjust3, hueAdjust3) == 0 &&
                Float.compare(hslParams.hueAdjust4, hueAdjust4) == 0 &&
                Float.compare(hslParams.hueAdjust5, hueAdjust5) == 0 &&
                Float.compare(hslParams.hueAdjust6, hueAdjust6) == 0 &&
                Float.compare(hslParams.hueAdjust7, hueAdjust7) == 0 &&
                Float.compare(hslParams.hueAdjust8, hueAdjust8) == 0 &&
                Float.compare(hslParams.satAdjust1, satAdjust1) == 0 &&
                Float.compare(hslParams.satAdjust2, satAdjust2) == 0 &&
                Float.compare(hslParams.satAdjust3, satAdjust3) == 0 &&
                Float.compare(hslParams.satAdjust4, satAdjust4) == 0 &&
                Float.compare(hslParams.satAdjust5, satAdjust5) == 0 &&
                Float.compare(hslParams.satAdjust6, satAdjust6) == 0 &&
                Float.compare(hslParams.satAdjust7, satAdjust7) == 0 &&
                Float.compare(hslParams.satAdjust8, satAdjust8) == 0 &&
                Float.compare(hslParams.lumAdjust1, lumAdjust1) == 0 &&
                Float.compare(hslParams.lumAdjust2, lumAdjust2) == 0 &&
                Float.compare(hslParams.lumAdjust3, lumAdjust3) == 0 &&
                Float.compare(hslParams.lumAdjust4, lumAdjust4) == 0 &&
                Float.compare(hslParams.lumAdjust5, lumAdjust5) == 0 &&
                Float.compare(hslParams.lumAdjust6, lumAdjust6) == 0 &&
                Float.compare(hslParams.lumAdjust7, lumAdjust7) == 0 &&
                Float.compare(hslParams.lumAdjust8, lumAdjust8) == 0;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes each float into Float, whose hashCode uses the float's bit pattern,
        // matching the Float.compare rules above. Two NaN slots hash alike, and 0.0f and -0.0f
        // hash differently, so equal instances always share a hash. Arguments follow field order,
        // so swapping the values of two slots usually changes the hash.
        return Objects.hash(hueAdjust1, hueAdjust2, hueAdjust3, hueAdjust4, hueAdjust5, hueAdjust6, hueAdjust7, hueAdjust8, satAdjust1, satAdjust2, satAdjust3, satAdjust4, satAdjust5, satAdjust6, satAdjust7, satAdjust8, lumAdjust1, lumAdjust2, lumAdjust3, lumAdjust4, lumAdjust5, lumAdjust6, lumAdjust7, lumAdjust8);
    }
}
