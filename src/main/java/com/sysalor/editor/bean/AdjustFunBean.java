/*
 * Describes one adjustment entry: an int name and icon, an item type, a payment method value,
 * selection and child-list flags, and a fixed set of adjustment kind constants. The constructors
 * fill name, icon and itemType, and optionally paymentMethod; other fields change afterward
 * through setters or direct assignment.
 */
package com.sysalor.editor.bean;

import java.io.Serializable;

public class AdjustFunBean implements Serializable{

    /**
     * Kinds are numbered 1 to 19 without gaps, so 0, the default of an unset int, matches none of
     * them.
     */
    public static final int ADJUST_AUTO = 1;  // 自动
    public static final int ADJUST_CURVE = 2;  //曲线
    public static final int ADJUST_HSL = 3;  //hsl颜色
    public static final int ADJUST_FADE = 4;  //褪色
    public static final int ADJUST_EXPOSURE = 5;  //曝光
    public static final int ADJUST_BRIGHTNESS = 6;  //   亮度·
    public static final int ADJUST_CONTRAST = 7;    //   对比度
    public static final int ADJUST_HIGHLIGHT = 8;  //高光
    public static final int ADJUST_SHADOW = 9;  //阴影
    public static final int ADJUST_WARMTH = 10;  //暖色
    public static final int ADJUST_TINT = 11;  //色彩
    public static final int ADJUST_HUE = 12;  //色相
    public static final int ADJUST_VIBRANCE = 13;
    public static final int ADJUST_SATURATION = 14;
    public static final int ADJUST_VIGNETTE = 15;  //真实里面的暗角
    public static final int ADJUST_SHARPEN = 16;  //    锐化
    public static final int ADJUST_GRAIN = 17;  //  颗粒
    public static final int ADJUST_DEPTH = 18;
    public static final int ADJUST_STRUCTURE = 19;  //结构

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

    public boolean select;

    /**
     * Set by both argument constructors; the no-argument constructor leaves it 0.
     */
    public int itemType;

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Written only by the four-argument constructor, setVipFun and direct assignment;
     * getPaymentMethod reads it back.
     */
    public int paymentMethod;

    public void setVipFun(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * Copies all four arguments as given, with no range check on itemType or paymentMethod.
     */
    public AdjustFunBean(int name, int icon, int paymentMethod,int itemType) {
        this.name = name;
        this.icon = icon;
        this.paymentMethod = paymentMethod;
        this.itemType = itemType;
    }

    /**
     * Leaves paymentMethod at 0 and hasChild and select at false.
     */
    public AdjustFunBean(int name, int icon, int itemType) {
        this.name = name;
        this.icon = icon;
        this.itemType = itemType;
    }

    public AdjustFunBean() {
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
