package material.repository

import androidx.arch.core.util.Function
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.util.UriUtil

/**
 * Matches picUrl's file name against the first package of a queried list (findMatchingPackage uses
 * it on the stored packages of a theme). It returns null for a null or empty list, or when nothing
 * matches. When picUrl has no file name, the whole first package is returned as a clone.
 */
class PicUrlMatcher(private val picUrl: String) :
    Function<List<MaterialPackageBean>, MaterialPackageBean> {
    override fun apply(input: List<MaterialPackageBean>?): MaterialPackageBean? {
        val urlFileName = UriUtil.getUrlFileName(picUrl)
        if (input != null && input.isNotEmpty()) {
            var matchPackage: MaterialPackageBean? = null
            val themePackage = input[0]
            if (urlFileName.isNullOrEmpty()) {
                matchPackage = themePackage.clone()
            } else {
                // The last matching material wins. A pic without a file name matches no URL.
                themePackage.materialBeans?.forEach {
                    val fileName = UriUtil.getUrlFileName(it.pic ?: "") ?: ""
                    if (fileName.isNotEmpty() && urlFileName.contains(fileName)) {
                        matchPackage = themePackage.clone().apply {
                            materialBeans = listOf(it)
                        }
                    }
                }
            }
            return matchPackage
        } else {
            return null
        }
    }
}
