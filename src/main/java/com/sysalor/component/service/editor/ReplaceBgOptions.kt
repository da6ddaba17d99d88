/*
 * Options for the background replacement screen; Serializable, so they fit Intent extras.
 */
package com.sysalor.component.service.editor

import java.io.Serializable

data class ReplaceBgOptions(
    var showExitDialog: Boolean = false,
    var clickPos: Int = 0,
) : Serializable
