/*
 * Serializable payload naming a material category, theme and sub-package ids, passed between
 * screens as an Intent extra under MATERIAL_RESULT_DATA.
 */
package com.sysalor.material.bean

import android.content.Intent
import java.io.Serializable

data class MaterialRequestData(var categoryId: Int,     // 素材中心素材列表
                          var themeId: String,      // 主题ID
                          var themePackageId: String,  // “我使用的”里面主题库子包id
                          var materialDbBeanId: String,// "我使用的"里面子包里子包id
                          var pic: String = "",
                          var needSelect: Boolean = false
) : Serializable {
    companion object {
        const val MATERIAL_RESULT_DATA = "material_result_data"
        /**
         * The safe cast yields null when the intent is null, the extra is missing, or it holds
         * another type.
         */
        fun result(intent: Intent?): MaterialRequestData? = intent?.getSerializableExtra(MATERIAL_RESULT_DATA) as? MaterialRequestData
    }
}
