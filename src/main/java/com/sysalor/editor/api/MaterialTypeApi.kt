/*
 * Material type names as plain strings, kept together so callers send identical, case-sensitive
 * values.
 */
package com.sysalor.editor.api

object MaterialTypeApi {
    /**
     * 文字模板
     */
    const val TEXT_TEMPLATE_API: String = "TextTemplate"

    /**
     * 涂印
     */
    const val GRAFFITI_TUTORIAL: String = "TutorialsGraffiti"

    /**
     * 马赛克
     */
    const val MOSAIC_TUTORIAL: String = "TutorialsMosaic"
}
