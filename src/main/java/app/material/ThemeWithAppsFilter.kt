/*
 * Keeps only themes whose appList ListUtil does not report as empty, so TutorialBeanMapper can
 * later read appList[0].
 */
package app.material

import com.sysalor.common.util.ListUtil
import com.sysalor.material.bean.ThemePkg
import io.reactivex.functions.Predicate

object ThemeWithAppsFilter : Predicate<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean> {
    override fun test(t: ThemePkg.DataBean.ThemePackageListBean.ThemeListBean): Boolean =
        !ListUtil.isEmpty(t.appList)
}
