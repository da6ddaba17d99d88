package material.repository.mapper

import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.bean.db.isTemplateTextMaterial
import com.sysalor.material.util.MaterialCategory
import io.reactivex.functions.Function

/**
 * Turns a package into a list row. The row type picks the item provider: fonts 13, text templates
 * 15, tutorials 102, every other package its themePackageStyle (2 one-line, 6 standard). The grid
 * has 6 spans.
 */
object MaterialEntityMapper : Function<MaterialPackageBean, MaterialCenterMutipleEntity> {
    override fun apply(t: MaterialPackageBean): MaterialCenterMutipleEntity {
        val itemType = when {
            t.categoryId == MaterialCategory.Font.categoryid -> 13
            t.isTemplateTextMaterial() -> 15
            t.categoryId == MaterialCategory.Tutorial_Video.categoryid -> 102
            t.themePackageStyle == 2 -> 2
            else -> 6
        }
        val gridSpan = when (itemType) {
            6 -> 3
            15 -> 2
            else -> 6
        }
        return MaterialCenterMutipleEntity(itemType, t, gridSpan)
    }
}
