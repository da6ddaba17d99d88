/*
 * Serializable carrier of an integer category id, three string ids, a picture string defaulting to
 * empty, and a selection flag defaulting to false.
 */
package com.sysalor.component.bean.material

import java.io.Serializable

data class EditorMaterialJumpData(
        var categoryId: Int,
        var themeId: String,
        var themePackageId: String,
        var materialDbBeanId: String,
        var pic: String = "",
        var needSelect: Boolean = false) : Serializable {

    companion object {
        const val MATERIAL_RESULT_DATA = "material_result_data"
    }

}
