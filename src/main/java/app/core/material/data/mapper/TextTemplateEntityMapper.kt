package app.core.material.data.mapper

import androidx.arch.core.util.Function
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.bean.db.MaterialPackageBean

/**
 * Maps stored text-template packages to template rows (type 15, three per row).
 */
object TextTemplateEntityMapper : Function<List<MaterialPackageBean>, List<MaterialCenterMutipleEntity>> {
    override fun apply(input: List<MaterialPackageBean>?): List<MaterialCenterMutipleEntity> =
        input?.map { MaterialCenterMutipleEntity(15, it, 2) } ?: emptyList()
}
