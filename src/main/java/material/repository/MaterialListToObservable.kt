/*
 * RxJava Function that emits each package of a list in list order; an empty list gives an
 * Observable that completes without items.
 */
package material.repository

import com.sysalor.material.bean.db.MaterialPackageBean
import io.reactivex.Observable
import io.reactivex.functions.Function

object MaterialListToObservable :
    Function<List<MaterialPackageBean>, Observable<MaterialPackageBean>> {
    override fun apply(t: List<MaterialPackageBean>): Observable<MaterialPackageBean> {
        return Observable.fromIterable(t)
    }
}
