/*
 * Describes a frame template: version and category strings, a thumbnail list, overall width and
 * height, a list of FramePatches and filter material ids. Each FramePatches entry holds a texture
 * image string, a position string, its own size, and groove depths on both axes. Both classes pin
 * serialVersionUID, so Java serialization checks them against a fixed id instead of one computed
 * from the class shape.
 */
package com.sysalor.editor.bean;

import java.io.Serializable;
import java.util.List;

public class FrameInfoBean implements Serializable {
    /**
     * Java serialization uses this field whatever its access modifier. Changing the value makes
     * previously written instances unreadable, failing with InvalidClassException.
     */
    public static final long serialVersionUID = 1001350942073796542L;
    public String version;
    public String categoryID;
    public List<String> thumbnail;
    /**
     * Defaults to 1000 wide by 1500 high, a 2:3 ratio, for a bean built with new and never given
     * sizes.
     */
    public int width = 1000;
    public int height = 1500;
    public List<FramePatches> framePatches;
    /**
     * Null until set, like every list field here; no empty list is created.
     */
    public List<String> filterMaterialId;

    public List<String> getFilterMaterialId() {
        return filterMaterialId;
    }

    public void setFilterMaterialId(List<String> filterMaterialId) {
        this.filterMaterialId = filterMaterialId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public List<String> getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(List<String> thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<FramePatches> getFramePatches() {
        return framePatches;
    }

    public void setFramePatches(List<FramePatches> framePatches) {
        this.framePatches = framePatches;
    }

    public static class FramePatches implements Serializable {
        /**
         * Plays the same role as the outer serialVersionUID, kept per class because each
         * Serializable class is checked against its own id.
         */
        public static final long serialVersionUID = -1293563008195705289L;
        public String textureImage;
        /**
         * Position is a free-form String; nothing here parses or checks it.
         */
        public String position;
        public int patchWidth;
        public int patchHeight;
        /**
         * Groove depths along x and y are separate ints, both 0 until set.
         */
        public int grooveDepthX;
        public int grooveDepthY;

        public String getTextureImage() {
            return textureImage;
        }

        public void setTextureImage(String textureImage) {
            this.textureImage = textureImage;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public int getPatchWidth() {
            return patchWidth;
        }

        public void setPatchWidth(int patchWidth) {
            this.patchWidth = patchWidth;
        }

        public int getPatchHeight() {
            return patchHeight;
        }

        public void setPatchHeight(int patchHeight) {
            this.patchHeight = patchHeight;
        }

        public int getGrooveDepthX() {
            return grooveDepthX;
        }

        public void setGrooveDepthX(int grooveDepthX) {
            this.grooveDepthX = grooveDepthX;
        }

        public int getGrooveDepthY() {
            return grooveDepthY;
        }

        public void setGrooveDepthY(int grooveDepthY) {
            this.grooveDepthY = grooveDepthY;
        }
    }
}
