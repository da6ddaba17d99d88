/*
 * RxJava Function that emits each theme of a list in list order; an empty list completes at once
 * without emitting.
 */
package material.repository

import com.sysalor.material.bean.ThemePkg
import io.reactivex.Observable
import io.reactivex.functions.Function

object ThemeListToObservable :
    Function<List<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean>, Observable<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean>> {
    override fun apply(t: List<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean>): Observable<ThemePkg.DataBean.ThemePackageListBean.ThemeListBean> {
        return Observable.fromIterable(t)
    }
}
