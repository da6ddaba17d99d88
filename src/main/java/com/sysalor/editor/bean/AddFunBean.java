/*
 * Holds one selectable function entry: an int name and icon, whether a second-level list opens,
 * and a selection flag, each readable both as a public field and through its getter and setter.
 */
package com.sysalor.editor.bean;

import java.io.Serializable;

public class AddFunBean implements Serializable {

    /**
     * 功能的名称，R.string
     */
    public int name;

    /**
     * 功能图标，R.drawable
     */
    public int icon;

    /**
     * 二级是否弹出列表，默认是false：不弹，true：要弹
     */
    public boolean hasChild;

    /**
     * Starts false; only setSelect or direct assignment changes it.
     */
    public boolean select;

    public AddFunBean() {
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
