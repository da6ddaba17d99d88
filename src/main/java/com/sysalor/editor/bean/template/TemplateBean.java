/*
 * Describes a whole template: canvas width and height, a photo count, background color or image
 * with its own blur filter and filter material id, and two groups of pieces. ImagePuzzlePiecesBean
 * wraps a single ImagePuzzleBean, while PhotoPuzzlePiecesBean wraps a list of PhotoPuzzleBean
 * entries. Every type in the tree, down to the FrameRectBean strings, is Serializable, so the
 * whole template can be passed or stored as one object.
 */
package com.sysalor.editor.bean.template;

import java.io.Serializable;
import java.util.List;

public class TemplateBean implements Serializable {
    public String backgroundColor;
    public String backgroundImagePath;
    public int height;
    /**
     * Stored on its own; nothing here ties this count to the size of the photoPuzzle list.
     */
    public int photoAmount;
    public int width;
    /**
     * Background blur defaults to "0", the same default PhotoPuzzleBean uses for its own blur
     * filter.
     */
    public String bgBlurFilter = "0";
    public String bgFilterMaterialId;
    public ImagePuzzlePiecesBean imagePuzzlePieces;
    public PhotoPuzzlePiecesBean photoPuzzlePieces;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundImagePath() {
        return backgroundImagePath;
    }

    public String getBgBlurFilter() {
        return bgBlurFilter;
    }

    public String getBgFilterMaterialId() {
        return bgFilterMaterialId;
    }

    public int getHeight() {
        return height;
    }

    public ImagePuzzlePiecesBean getImagePuzzlePieces() {
        return imagePuzzlePieces;
    }

    public int getPhotoAmount() {
        return photoAmount;
    }

    public PhotoPuzzlePiecesBean getPhotoPuzzlePieces() {
        return photoPuzzlePieces;
    }

    public int getWidth() {
        return width;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundImagePath(String backgroundImagePath) {
        this.backgroundImagePath = backgroundImagePath;
    }

    public void setBgBlurFilter(String bgBlurFilter) {
        this.bgBlurFilter = bgBlurFilter;
    }

    public void setBgFilterMaterialId(String bgFilterMaterialId) {
        this.bgFilterMaterialId = bgFilterMaterialId;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImagePuzzlePieces(ImagePuzzlePiecesBean imagePuzzlePieces) {
        this.imagePuzzlePieces = imagePuzzlePieces;
    }

    public void setPhotoAmount(int photoAmount) {
        this.photoAmount = photoAmount;
    }

    public void setPhotoPuzzlePieces(PhotoPuzzlePiecesBean photoPuzzlePieces) {
        this.photoPuzzlePieces = photoPuzzlePieces;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Holds exactly one image piece, unlike PhotoPuzzlePiecesBean, which holds a list.
     */
    public static class ImagePuzzlePiecesBean implements Serializable {
        public ImagePuzzleBean imagePuzzle;

        public ImagePuzzleBean getImagePuzzle() {
            return imagePuzzle;
        }

        public void setImagePuzzle(ImagePuzzleBean imagePuzzle) {
            this.imagePuzzle = imagePuzzle;
        }
    }

    public static class PhotoPuzzlePiecesBean implements Serializable {
        /**
         * Stays null until setPhotoPuzzle is called, so readers must handle a missing list.
         */
        public List<PhotoPuzzleBean> photoPuzzle;

        public List<PhotoPuzzleBean> getPhotoPuzzle() {
            return photoPuzzle;
        }

        public void setPhotoPuzzle(List<PhotoPuzzleBean> photoPuzzle) {
            this.photoPuzzle = photoPuzzle;
        }
    }

}
