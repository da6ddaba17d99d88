/*
 * Maps a stored package to a MaterialTitleBean, turning a null description into an empty string
 * and a null category into 0.
 */
package material.repository

import com.sysalor.material.bean.MaterialTitleBean
import com.sysalor.material.bean.db.MaterialPackageBean
import io.reactivex.functions.Function

object PackageToTitleMapper : Function<MaterialPackageBean, MaterialTitleBean> {
    override fun apply(t: MaterialPackageBean): MaterialTitleBean {
        return MaterialTitleBean(
            t.themePackageDescription ?: "",
            t.themePackageId,
            t.categoryId ?: 0
        )
    }
}
