/*
 * Holds the theme-list response: the JSON "data" object becomes DataX, whose list reuses
 * ThemePkg's theme entries, so both responses give the same theme objects.
 */
package com.sysalor.material.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 素材中心 主题列表接口（appMagicCutApi/.../theme）的返回数据。
 */
public class Theme implements Serializable {
    @SerializedName("data")
    private DataX dataX;

    public DataX getDataX() {
        return dataX;
    }

    public static class DataX implements Serializable {
        private List<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean> list;

        public List<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean> getList() {
            return list;
        }
    }
}
