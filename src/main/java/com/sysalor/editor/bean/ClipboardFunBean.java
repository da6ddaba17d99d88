/*
 * Models one clipboard function entry: an int name and icon, an optional Bitmap, and child-list
 * and selection flags, with getters and setters over the public fields.
 */
package com.sysalor.editor.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ClipboardFunBean implements Serializable {

    public int name;
    public int icon;
    /**
     * Null until setBitmap is called.
     */
    public Bitmap bitmap;
    public boolean hasChild;
    public boolean select;

    /**
     * Assigning 0 matches the int default, so a new bean has icon 0 until setIcon runs.
     */
    public ClipboardFunBean() {
        icon = 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getIcon() {
        return icon;
    }

    public int getName() {
        return name;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public boolean isSelect() {
        return select;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(int name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
