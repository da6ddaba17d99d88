/*
 * Extracts the theme package list from a ThemePkg response, returning a new empty list when it is
 * null or empty.
 */
package material.repository

import com.sysalor.material.bean.ThemePkg
import io.reactivex.functions.Function

object ThemePkgToPackageList : Function<ThemePkg, List<ThemePkg.DataBean.ThemePackageListBean>> {
    override fun apply(t: ThemePkg): List<ThemePkg.DataBean.ThemePackageListBean> {
        return if (t.data.themePackageList == null || t.data.themePackageList.isEmpty()) {
            mutableListOf()
        } else {
            t.data.themePackageList
        }
    }
}
