/*
 * Carries one recommendation entry whose pic is read as a local file path; localImageExists
 * answers false for an empty path, otherwise checks the file system.
 */
package com.sysalor.component.bean

import java.io.File
import java.io.Serializable

data class RecommendData(
    var cacheFileName: String = "",
    var showRecommendData: Boolean = false,
    var appListBeanId: String = "",
    var pic: String = "",
    var vipMaterial: Boolean = false
) : Serializable {
     fun localImageExists(): Boolean {
        if (pic.isEmpty()) {
            return false
        }
         return File(pic).exists()
    }
}
