package com.sysalor.component.service.editor

import java.io.Serializable

/**
 * 抠图参数
 */
data class CutoutOptions(
    var autoCutout: Boolean = false,
    var showExitDialog: Boolean = false,
    var saveImageToInternalDirectory: Boolean = false,
    var internalDirectory: String = "",
    var externalPublicDirectory: String = "",
) : Serializable
