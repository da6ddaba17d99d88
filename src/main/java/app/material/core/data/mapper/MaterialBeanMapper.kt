package app.material.core.data.mapper

import com.sysalor.material.bean.db.MaterialPackageBean
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.functions.Function

/**
 * Drops packages without materials from a loaded page, keeping order.
 */
class MaterialBeanMapper : Function<List<MaterialPackageBean>, SingleSource<List<MaterialPackageBean>>> {
    override fun apply(t: List<MaterialPackageBean>): SingleSource<List<MaterialPackageBean>> =
        Single.just(t.filter { !it.materialBeans.isNullOrEmpty() })
}
