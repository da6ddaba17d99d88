/*
 * Converts one theme into a MaterialPackageBean and stamps it with fields of the theme package
 * that holds it; loadThemePackages builds one mapper for each parent package.
 */
package material.repository

import com.sysalor.material.bean.ThemePkg
import com.sysalor.material.bean.db.MaterialPackageBean
import io.reactivex.functions.Function

class ThemeListBeanMapper(
    private val mapper: MaterialPackageRepository,
    private val packageBean: ThemePkg.DataBean.ThemePackageListBean
) : Function<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean, MaterialPackageBean> {
    override fun apply(t: ThemePkg.DataBean.ThemePackageListBean.ThemeListBean): MaterialPackageBean {
        // Set before conversion because toPackageBean copies it into themePackageDescription; this
        // changes the input object.
        t.themePackageDescription = packageBean.themePackageDescription

        return mapper.toPackageBean(t)
            .apply {
                // The parent's type is used only when no app entry supplied a category.
                if (categoryId == null) {
                    categoryId = packageBean.themePackageType
                }
                themePackageId = packageBean.themePackageId
                themePackageMainPic = packageBean.themePackageMainPic
                themePackageStyle = packageBean.themePackageStyle
            }
    }
}
