/*
 * Describes one double-exposure blend option: a preview Bitmap, an int name, a corner type, a
 * Porter-Duff mode, a float mix and a selection flag, all public and reachable through plain
 * getters and setters.
 */
package com.sysalor.editor.bean;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.sysalor.editor.interfaces.CornerType;

import java.io.Serializable;

public class DoubleExpBlendModeBean implements Serializable {
    /**
     * Holds the image itself rather than an id; null until set.
     */
    public Bitmap preview;
    public int blendName;
    public CornerType cornerType;
    public PorterDuff.Mode blendMode;
    /**
     * Starts at 0.0f; setMix stores any float without clamping, so no range is enforced here.
     */
    public float mix;
    public boolean isSelect;

    public PorterDuff.Mode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(PorterDuff.Mode blendMode) {
        this.blendMode = blendMode;
    }

    public Bitmap getPreview() {
        return preview;
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    public int getBlendName() {
        return blendName;
    }

    public void setBlendName(int blendName) {
        this.blendName = blendName;
    }

    public CornerType getCornerType() {
        return cornerType;
    }

    public void setCornerType(CornerType cornerType) {
        this.cornerType = cornerType;
    }

    public float getMix() {
        return mix;
    }

    public void setMix(float mix) {
        this.mix = mix;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
