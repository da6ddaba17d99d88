/*
 * Extracts the theme package list from a ThemePkg response.
 */
package material.network

import com.sysalor.material.bean.ThemePkg
import io.reactivex.functions.Function

object ThemePackageListMapper : Function<ThemePkg, List<ThemePkg.DataBean.ThemePackageListBean>> {
    override fun apply(themePkg: ThemePkg): List<ThemePkg.DataBean.ThemePackageListBean> {
        // Null data, a null list and an empty list all yield a new empty ArrayList.
        return if (themePkg.data?.themePackageList.isNullOrEmpty())
            ArrayList<ThemePkg.DataBean.ThemePackageListBean>()
        else themePkg.data.themePackageList
    }
}
