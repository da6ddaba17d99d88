/*
 * Represents one row in a multi-type material list for double exposure. A row is either a material
 * or a line row. A material row carries icon and picture sources, download and existence state, a
 * VIP flag, a corner type and a title background color. getItemType tells the list which of the
 * three kinds the row is, and groupName reports its group. resDoubleExposureBean builds a
 * resource-backed material and LineItem builds a line row.
 */
package com.sysalor.editor.bean;

import android.content.Context;

import com.sysalor.editor.interfaces.CornerType;
import com.sysalor.common.bean.MaterialLoadSealed;
import com.sysalor.common.interfaces.QuickArtGroupName;
import com.sysalor.editor.R;

import androidx.core.content.ContextCompat;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class DoubleExposureBean implements MultiItemEntity, QuickArtGroupName, Serializable {

    /**
     * Values for itemType, read through getItemType. resDoubleExposureBean uses ITEM_RES_MATERIAL
     * and LineItem uses ITEM_LINE; no code in this class sets ITEM_FILE_MATERIAL.
     */
    public static final int ITEM_RES_MATERIAL = 1;
    public static final int ITEM_FILE_MATERIAL = 2;
    public static final int ITEM_LINE = 3;

    public int itemType;
    public String groupName;

    public boolean selected;

    /**
     * material id
     */
    public String materialId;

    /**
     * 素材名称
     */
    public String name;

    public MaterialLoadSealed iconMaterial;

    public MaterialLoadSealed picMaterial;

    /**
     * 是否在下载中
     */
    public boolean downloading;

    /**
     * 素材是否已经存在
     */
    public boolean exists;

    /**
     * 是否VIP素材
     */
    public boolean isVipMaterial;

    /**
     * Initialised to NONE, so a bean from LineItem or the no-argument constructor has a corner
     * type instead of null. resDoubleExposureBean overwrites it with its argument, null included.
     */
    public CornerType cornerType = CornerType.NONE;

    public int titleBgColor;


    /**
     * Builds a material from one resource id. Icon and picture both load from iconRes, and the
     * bean is marked present and not downloading. Name and group name come from the same string
     * resource, so every such bean shares one group. materialId stays null and isVipMaterial stays
     * false.
     */
    public static DoubleExposureBean resDoubleExposureBean(Context context,
                                                    int iconRes,
                                                    CornerType cornerType) {
        DoubleExposureBean bean = new DoubleExposureBean();
        bean.setIconMaterial(new MaterialLoadSealed.ResMaterial(iconRes));
        bean.setPicMaterial(new MaterialLoadSealed.ResMaterial(iconRes));
        bean.setItemType(DoubleExposureBean.ITEM_RES_MATERIAL);
        bean.setCornerType(cornerType);
        bean.setDownloading(false);
        bean.setExists(true);
        bean.setGroupName(context.getResources().getString(R.string.e_adjust_contrast));
        bean.setName(context.getResources().getString(R.string.e_adjust_contrast));
        // ContextCompat resolves the color resource the same way on all API levels, and the
        // resolved int color is stored, not the resource id.
        bean.setTitleBgColor(ContextCompat.getColor(context, R.color.e_white));
        return bean;
    }

    /**
     * Only itemType is set; other fields keep their defaults, with cornerType still NONE.
     */
    public static DoubleExposureBean LineItem() {
        DoubleExposureBean bean = new DoubleExposureBean();
        bean.setItemType(DoubleExposureBean.ITEM_LINE);
        return bean;
    }

    public CornerType getCornerType() {
        return cornerType;
    }

    public void setCornerType(CornerType cornerType) {
        this.cornerType = cornerType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getMaterialId() {
        return materialId;
    }

    /**
     * Reads the same field that setGroupName writes; null unless set.
     */
    @Override
    public String groupName() {
        return groupName;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public MaterialLoadSealed getIconMaterial() {
        return iconMaterial;
    }

    public void setIconMaterial(MaterialLoadSealed iconMaterial) {
        this.iconMaterial = iconMaterial;
    }

    public MaterialLoadSealed getPicMaterial() {
        return picMaterial;
    }

    public void setPicMaterial(MaterialLoadSealed picMaterial) {
        this.picMaterial = picMaterial;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public boolean isVipMaterial() {
        return isVipMaterial;
    }

    public void setVipMaterial(boolean vipMaterial) {
        isVipMaterial = vipMaterial;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTitleBgColor() {
        return titleBgColor;
    }

    public void setTitleBgColor(int titleBgColor) {
        this.titleBgColor = titleBgColor;
    }
}
