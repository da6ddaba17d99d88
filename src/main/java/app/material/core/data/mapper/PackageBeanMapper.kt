/*
 * Turns one theme entry of the theme list into a stored package by handing it to the package
 * repository's conversion, so it can serve as an Rx map step.
 */
package app.material.core.data.mapper

import com.sysalor.material.bean.ThemePkg
import com.sysalor.material.bean.db.MaterialPackageBean
import io.reactivex.functions.Function
import material.repository.MaterialPackageRepository

/**
 * Builds a package from one theme of the theme list.
 */
class PackageBeanMapper : Function<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean, MaterialPackageBean> {
    override fun apply(t: ThemePkg.DataBean.ThemePackageListBean.ThemeListBean): MaterialPackageBean =
        MaterialPackageRepository.getInstance().toPackageBean(t)
}
