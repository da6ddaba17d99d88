/*
 * Forms a tree of function entries: each entry has an int name and icon, a hasChildren flag and a
 * list of child entries of the same type.
 */
package com.sysalor.editor.bean;

import java.io.Serializable;
import java.util.List;

public class EditorFunBean implements Serializable {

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
    public boolean hasChildren;

    /**
     * Null until setChildrenList is called. That setter does not touch hasChildren, so the flag
     * and the list are set separately.
     */
    public List<EditorFunBean> childrenList;

    public EditorFunBean() {
    }

    public int getIcon() {
        return icon;
    }

    public int getName() {
        return name;
    }

    public boolean isHasChildren() {
        return hasChildren;
    }

    public void setHasChildren(boolean hasChildren) {
        this.hasChildren = hasChildren;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setName(int name) {
        this.name = name;
    }

    public List<EditorFunBean> getChildrenList() {
        return childrenList;
    }

    public void setChildrenList(List<EditorFunBean> childrenList) {
        this.childrenList = childrenList;
    }
}
