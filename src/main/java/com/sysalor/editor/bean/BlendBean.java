/*
 * Represents one blend choice in a list: a Porter-Duff mode, a preview Bitmap, int title and
 * preview values, a selection flag and a per-image corner type. Every field is public and mirrored
 * by a getter and setter with no checks.
 */
package com.sysalor.editor.bean;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;

import com.sysalor.editor.interfaces.CornerType;

import java.io.Serializable;

public class BlendBean implements Serializable {

    /**
     * Null on a new bean; nothing here picks a default mode.
     */
    public PorterDuff.Mode xfermode;
    /**
     * Null until setPreBitmap; it is kept apart from the int preview, so the two can be set
     * independently.
     */
    public Bitmap preBitmap;
    public int title;
    public int preview;
    public boolean select;
    /**
     * 每个图片圆角都是单独设置的，而不是所有图片都是同一个
     */
    public CornerType cornerType;

    public CornerType getCornerType() {
        return cornerType;
    }

    public void setCornerType(CornerType cornerType) {
        this.cornerType = cornerType;
    }

    public PorterDuff.Mode getXfermode() {
        return xfermode;
    }

    public void setXfermode(PorterDuff.Mode xfermode) {
        this.xfermode = xfermode;
    }

    public Bitmap getPreBitmap() {
        return preBitmap;
    }

    public void setPreBitmap(Bitmap preBitmap) {
        this.preBitmap = preBitmap;
    }

    public int getTitle() {
        return title;
    }

    public void setTitle(int title) {
        this.title = title;
    }

    public int getPreview() {
        return preview;
    }

    public void setPreview(int preview) {
        this.preview = preview;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
