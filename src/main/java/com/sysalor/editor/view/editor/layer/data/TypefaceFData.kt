package com.sysalor.editor.view.editor.layer.data

import java.io.Serializable

/**
 * Where to load a font from. resourceType selects how resourcePath is read.
 */
class TypefaceFData(
    /**
     * resourcePath is file path or asset path
     */
    var resourcePath: String = "",

    /**
     * -1: default
     * 0: assets
     * 1: file
     */
    var resourceType: Int = -1,

    var isVip: Boolean = false,
    var resourceId: String = "fontdefault0001",
) : Serializable
