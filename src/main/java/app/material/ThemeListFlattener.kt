/*
 * Flattens a list of theme packages into one ArrayList of their themes, in package order and then
 * in theme order within each package. The cast succeeds because mutableListOf builds an ArrayList
 * on the JVM.
 */
package app.material

import com.sysalor.material.bean.ThemePkg
import io.reactivex.functions.Function

object ThemeListFlattener : Function<List<ThemePkg.DataBean.ThemePackageListBean>, ArrayList<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean>> {
    override fun apply(t: List<ThemePkg.DataBean.ThemePackageListBean>): ArrayList<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean> {
        val list = mutableListOf<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean>()
        t.forEach { list.addAll(it.themeList) }
        return list as ArrayList<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean>
    }
}
