/*
 * Pairs one image path with its frame rectangle, as held by TemplateBean's ImagePuzzlePiecesBean;
 * the fixed serialVersionUID keeps serialized copies compatible with this class.
 */
package com.sysalor.editor.bean.template;

import java.io.Serializable;

public class ImagePuzzleBean implements Serializable {
    public static final long serialVersionUID = 1394126458354775601L;

    public FrameRectBean frameRectArray;
    public String imagePath;

    public FrameRectBean getFrameRectArray() {
        return frameRectArray;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setFrameRectArray(FrameRectBean frameRectArray) {
        this.frameRectArray = frameRectArray;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
