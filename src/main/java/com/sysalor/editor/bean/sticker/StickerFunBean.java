/*
 * Holds one entry of a sticker tool menu: an int name, an int icon, an item type from the ITEM_
 * constants, and a selected flag. The four-argument constructor fills every field at once, while
 * the empty constructor leaves them at zero and false.
 */
package com.sysalor.editor.bean.sticker;

import java.io.Serializable;

public class StickerFunBean  implements Serializable {
    /**
     * Codes stored in itemType; nothing here checks that a value lies between 1 and 6.
     */
    public static final int ITEM_STICKER = 1;
    public static final int ITEM_BLEND = 2;
    public static final int ITEM_CONVERT = 3;
    public static final int ITEM_FLIP_HORIZONTAL = 4;
    public static final int ITEM_FLIP_VERTICAL = 5;
    public static final int ITEM_ROTATE = 6;


    /**
     * 名字
     */
    public int name;


    /**
     * 图标
     */
    public int icon;

    /**
     * 类型
     */
    public int itemType;

    public boolean select;

    public int getIcon() {
        return icon;
    }

    public int getItemType() {
        return itemType;
    }

    public int getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setName(int name) {
        this.name = name;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public StickerFunBean(int name,int icon, int itemType,boolean isSelect) {
        this.name = name;
        this.icon = icon;
        this.itemType = itemType;
        this.select = isSelect;

    }

    public StickerFunBean() {}
}
