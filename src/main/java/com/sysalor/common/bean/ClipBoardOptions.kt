/*
 * Serializable holder of an export icon resource id and an exit-dialog flag.
 */
package com.sysalor.common.bean

import androidx.annotation.DrawableRes
import java.io.Serializable

data class ClipBoardOptions(
    @DrawableRes
    var exportIcon: Int = 0,
    var showExitDialog: Boolean = false
) : Serializable
