/*
 * Serializable title pairing a display name with package and category ids.
 */
package com.sysalor.material.bean

import java.io.Serializable

data class MaterialTitleBean(
    var titleName: String,
    var themePackageId: String,
    var categoryId: Int
) : Serializable
