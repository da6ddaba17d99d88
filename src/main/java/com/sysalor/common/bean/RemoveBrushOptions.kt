/*
 * Serializable holder for an icon number, an optional controller string and an exit-dialog flag.
 */
package com.sysalor.common.bean

import java.io.Serializable

data class RemoveBrushOptions(
    var exportIcon: Int,
    var exportController: String? = "",
    var showExitDialog: Boolean = false
) : Serializable {
    companion object {
        const val EXPORT_REMOVE_BRUSH_IMAGE = "export"
    }
}
