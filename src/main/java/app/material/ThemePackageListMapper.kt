/*
 * Takes the theme package list out of a ThemePkg response. When ListUtil reports that list as
 * empty, a new empty mutable list is returned instead, so later steps always get a list they can
 * iterate.
 */
package app.material

import com.sysalor.common.util.ListUtil
import com.sysalor.material.bean.ThemePkg
import io.reactivex.functions.Function

object ThemePackageListMapper : Function<ThemePkg, List<ThemePkg.DataBean.ThemePackageListBean>> {
    override fun apply(t: ThemePkg): MutableList<ThemePkg.DataBean.ThemePackageListBean> {
        val themePackages = if (ListUtil.isEmpty(t.data.themePackageList)) {
            mutableListOf()
        } else {
            t.data.themePackageList
        }
        return themePackages
    }
}
