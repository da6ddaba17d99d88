/*
 * Shared constants: integer codes for where a resource comes from, and the default image paths for
 * the filter, atmosphere, sticker and frame layers.
 */
package com.brarazo.gles.params

object ParamsConstants {
    const val RESOURCE_BITMAP = -1
    const val RESOURCE_ASSETS = 0
    const val RESOURCE_FILE = 1
    const val RESOURCE_URI = 2
    const val RESOURCE_COLOR = 3

    const val DEFAULT_PATH_FILTER = "origin/ori_filter.png"
    const val DEFAULT_PATH_ATMOSPHERE = "origin/ori_atmosphere.png"
    const val DEFAULT_PATH_STICKER = ""
    const val DEFAULT_PATH_FRAME = "origin/ori_frame.png"
}
