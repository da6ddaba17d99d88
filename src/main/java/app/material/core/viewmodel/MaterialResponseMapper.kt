/*
 * Maps a loaded page of packages to list rows through the repository mapper, as an Rx map step.
 */
package app.material.core.viewmodel

import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.bean.db.MaterialPackageBean
import io.reactivex.functions.Function
import material.repository.mapper.MaterialEntityMapper

/**
 * Maps one loaded page of packages to list rows.
 */
object MaterialResponseMapper : Function<List<MaterialPackageBean>, MutableList<MaterialCenterMutipleEntity>> {
    /**
     * Each package gives exactly one row in the same order; the result is a mutable list.
     */
    override fun apply(t: List<MaterialPackageBean>): MutableList<MaterialCenterMutipleEntity> =
        t.map { MaterialEntityMapper.apply(it) }.toMutableList()
}
