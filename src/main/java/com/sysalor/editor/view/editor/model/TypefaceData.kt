/*
 * Carries a typeface with its id, resource path, resource type and VIP flag; an instance built
 * with no arguments holds Typeface.DEFAULT, DEFAULT_TYPEFACE_ID, an empty path and resource type
 * -1.
 */
package com.sysalor.editor.view.editor.model

import android.graphics.Typeface

import java.io.Serializable

class TypefaceData(
    var typeface: Typeface = Typeface.DEFAULT,
    var typefaceId: String = DEFAULT_TYPEFACE_ID,
    var resourcePath: String = "",
    var resourceType: Int = -1,
    var isVip: Boolean = false,
) : Serializable {
    companion object {
        const val DEFAULT_TYPEFACE_ID = "fontdefault0001"
    }
}
