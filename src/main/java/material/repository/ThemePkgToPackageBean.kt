/*
 * Converts a theme package into one MaterialPackageBean built from its first theme only. It copies
 * the package id, main picture and style, then replaces the materials with a single MaterialDbBean
 * holding just the theme description and the package type.
 */
package material.repository

import com.sysalor.material.bean.ThemePkg
import com.sysalor.material.bean.db.MaterialDbBean
import com.sysalor.material.bean.db.MaterialPackageBean
import io.reactivex.functions.Function

/**
 * 将主题包的第一个主题转换为 MaterialPackageBean
 */
class ThemePkgToPackageBean(private val repository: MaterialPackageRepository) :
    Function<ThemePkg.DataBean.ThemePackageListBean, MaterialPackageBean> {
    override fun apply(t: ThemePkg.DataBean.ThemePackageListBean): MaterialPackageBean {
        // Expects a non-empty themeList; any themes after the first are ignored.
        val theme = t.themeList[0]
        theme.setThemePackageDescription(t.themePackageDescription)
        // 转换PackageBean
        val packageBean = repository.toPackageBean(theme)
        // categoryId
        if (packageBean.categoryId == null) {
            packageBean.categoryId = t.themePackageType
        }
        packageBean.themePackageId = t.themePackageId
        // image
        packageBean.themePackageMainPic = t.themePackageMainPic
        packageBean.themePackageStyle = t.themePackageStyle
        val materialBean = MaterialDbBean()
        materialBean.themeDescription = theme.themeDescription
        materialBean.categoryId = t.themePackageType
        // Overwrites the list built by toPackageBean, so the per-picture materials are dropped and
        // only this bean remains.
        packageBean.materialBeans = listOf(materialBean)
        return packageBean
    }
}
