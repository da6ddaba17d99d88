/*
 * Holds one image function entry as an int name and an int icon, each a public field with a getter
 * and setter and 0 until set.
 */
package com.sysalor.editor.bean;

import java.io.Serializable;

public class ImageFunBean implements Serializable {
    /**
     * 功能的名称，R.string
     */
    public int name;

    /**
     * 功能图标，R.drawable
     */
    public int icon;

    public int getIcon() {
        return icon;
    }

    public int getName() {
        return name;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(int name) {
        this.name = name;
    }
}
