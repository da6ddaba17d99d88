/*
 * Describes one photo slot of a template: its frame rectangle, a background image path, a mask
 * path, a filter material id and a blur filter value. TemplateBean holds a list of these in
 * PhotoPuzzlePiecesBean, and each field is read and written through a plain getter and setter.
 */
package com.sysalor.editor.bean.template;

import java.io.Serializable;

public class PhotoPuzzleBean implements Serializable {

    public FrameRectBean frameRectArray;
    /**
     * The blur filter is kept as a string and stays "0" unless a setter replaces it.
     */
    public String blurFilter = "0";
    public String filterMaterialId;
    public String backgroundImagePath;
    public String maskPath;

    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    public String getBlurFilter() {
        return blurFilter;
    }

    public String getFilterMaterialId() {
        return filterMaterialId;
    }

    public FrameRectBean getFrameRectArray() {
        return frameRectArray;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setBackgroundImagePath(String backgroundImagePath) {
        this.backgroundImagePath = backgroundImagePath;
    }

    public void setBlurFilter(String blurFilter) {
        this.blurFilter = blurFilter;
    }

    public void setFilterMaterialId(String filterMaterialId) {
        this.filterMaterialId = filterMaterialId;
    }

    public void setFrameRectArray(FrameRectBean frameRectArray) {
        this.frameRectArray = frameRectArray;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }
}
