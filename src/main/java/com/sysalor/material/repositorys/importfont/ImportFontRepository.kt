/*
 * Builds a font package bean from a file path for the material center, with one material inside it
 * that points at that file.
 */
package com.sysalor.material.repositorys.importfont

import com.sysalor.material.bean.db.MaterialDbBean
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.util.MaterialCategory

import java.io.File

class ImportFontRepository {
    companion object {
        val instance by lazy { ImportFontRepository() }
    }

    fun createImportPackage(path: String): MaterialPackageBean {
        val file = File(path)
        // Ids come only from the file name, not its folder: "/a/Roboto.ttf" gives themeId and
        // material id "import_font_Roboto.ttf", while pic keeps the full absolute path. The
        // packageBean label lets the inner bean copy the package's adLock 0 and font categoryId.
        return MaterialPackageBean().apply packageBean@{
            adLock = 0
            categoryId = MaterialCategory.Font.categoryid
            themePackageId = "import_font"
            themeId = "import_font_${file.name}"
            themePackageTitle = file.name
            materialBeans = arrayListOf(
                MaterialDbBean().apply {
                    adLock = this@packageBean.adLock
                    id = "import_font_${file.name}"
                    pic = file.absolutePath
                    titleBgColor = "#FC5730"
                    categoryId = this@packageBean.categoryId
                    themeTitle = file.name
                }
            )
        }
    }
}
