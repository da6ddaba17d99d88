package material.repository.mapper

import com.sysalor.material.bean.db.MaterialPackageBean
import io.reactivex.functions.Predicate

/**
 * Keeps only packages that hold at least one material; the rows read materialBeans[0].
 */
object MaterialPackageFilter : Predicate<MaterialPackageBean> {
    override fun test(t: MaterialPackageBean): Boolean = !t.materialBeans.isNullOrEmpty()
}
