/*
 * Extracts the theme list from a Theme response, returning an empty list when dataX or its list is
 * null.
 */
package material.network

import com.sysalor.material.bean.Theme
import com.sysalor.material.bean.ThemePkg
import io.reactivex.functions.Function

object ThemeListMapper : Function<Theme, List<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean>> {
    override fun apply(theme: Theme): List<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean> {
        return theme.dataX?.list ?: emptyList()
    }
}
