/*
 * Carries one font choice: a preview string and title, an optional file path and loaded Typeface,
 * a corner type, a title color, a font type, a material id, a VIP flag and a source type. There is
 * only the default constructor, so every field starts null, false or 0 and is filled through
 * setters or direct assignment.
 */
package com.sysalor.editor.bean;

import android.graphics.Typeface;

import com.sysalor.editor.interfaces.CornerType;

import java.io.Serializable;

public class FontBean implements Serializable {
    public String preview;
    public String title;
    public boolean isSelect;
    public String fontPath;
    public CornerType cornerType;
    /**
     * Held separately from fontPath; setting the path does not load or change the Typeface.
     */
    public Typeface typeface;
    /**
     * Kept as a String, unlike the int colors used in ColorBean.
     */
    public String titleColor;
    /**
     * fontType and materialSourceType are plain ints with no constants defined in this class, so
     * their values come entirely from callers.
     */
    public int fontType;

    public String materialId;
    public boolean isVipMaterial;
    public int materialSourceType;

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public CornerType getCornerType() {
        return cornerType;
    }

    public void setCornerType(CornerType cornerType) {
        this.cornerType = cornerType;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public int getFontType() {
        return fontType;
    }

    public void setFontType(int fontType) {
        this.fontType = fontType;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public boolean isVipMaterial() {
        return isVipMaterial;
    }

    public void setVipMaterial(boolean vipMaterial) {
        isVipMaterial = vipMaterial;
    }

    public int getMaterialSourceType() {
        return materialSourceType;
    }

    public void setMaterialSourceType(int materialSourceType) {
        this.materialSourceType = materialSourceType;
    }
}
