package app.core.material.data.mapper

import androidx.arch.core.util.Function
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.bean.db.MaterialPackageBean

/**
 * Maps stored packages to list rows, one row per package, keeping order.
 */
class MaterialEntityMapper : Function<List<MaterialPackageBean>, List<MaterialCenterMutipleEntity>> {
    override fun apply(input: List<MaterialPackageBean>?): List<MaterialCenterMutipleEntity> =
        input?.map { material.repository.mapper.MaterialEntityMapper.apply(it) } ?: emptyList()
}
