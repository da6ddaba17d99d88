/*
 * Keeps endpoint path and shop name strings as constants, a lazily created shared instance, and
 * addMap, which writes a fixed set of string pairs into a caller's parameter map.
 */
package com.sysalor.editor.api;

import java.util.Map;

public class Api {
    public static Api instance;

    public static final String API_THEME_100 = "appMagicCutApi/v1.0.0/theme";
    public static final String API_THEME_PKG_100 = "appMagicCutApi/v1.0.0/themePackage";
    public static final String API_THEME_PKG_104 = "appMagicCutApi/v1.0.4/themePackage";

    public static final String ASC = "ASC";
    //滤镜接口
    public static final String FILTER_API = "filter_shop_2022";
    public static final String FILTER_API_2021 = "Filter_shop_2021";
    public static final String FONT_API = "font2022";
    public static final String VIP_FONT_API = "font2022";

    public static Api getInstance() {
        if (instance == null) {
            instance = new Api();
        }
        return instance;
    }

    /**
     * Returns at once on a null map. Otherwise put replaces any value already under these keys.
     * vercode and verCode end up as two separate entries because map keys are case-sensitive.
     */
    public void addMap(Map<String, String> map) {
        if (map == null) {
            return;
        }
        //国内
        map.put("ADsupport", "");
        map.put("appType", "11");
        map.put("batchId", "huawei");
        map.put("country", "zh_cn");
        map.put("language", "zh");
        map.put("languagecode", "zh");
        map.put("pver", "");
        map.put("userid", "");
        map.put("countryCode", "CN");
        map.put("vercode", "1199");
        map.put("verCode", "1199");
        map.put("resolution", "1080.0" + "x" + "2034.0");
        map.put("osModel", "");
        map.put("osBrand", "");
        map.put("androidId", "");
    }
}
