/*
 * Wraps one theme list entry from the nested ThemePkg data structure.
 */
package com.sysalor.material.bean

data class ThemeInfoBean(
    var theme: ThemePkg.DataBean.ThemePackageListBean.ThemeListBean
)
