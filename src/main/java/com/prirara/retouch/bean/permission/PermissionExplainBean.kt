/*
 * Pairs a permission string with Int ids for its icon, title and description, plus a canCancel
 * flag.
 */
package com.prirara.retouch.bean.permission

import java.io.Serializable

data class PermissionExplainBean(
    val permission: String,
    var iconResId: Int,
    var title: Int,
    var desc: Int,
    var canCancel: Boolean = false
) : Serializable {
    companion object {
    }
}
