/*
 * Carries the source size, the edited width and height, which side has focus, and an optional
 * fixed target aspect ratio for a custom crop size.
 */
package com.sysalor.editor.bean

import java.io.Serializable

data class CropCustomAspectBean(
    var sourceWidth: Int,//图片的原始宽度
    var sourceHeight: Int,
    /** 改变宽度和影响只会影响这个宽度 */
    var currentWidth: Int,
    /** 改变的高度只会影响这个高度 */
    var currentHeight: Int,

    /** 当前聚焦的类型 */
    var focusType: Int,

    /** 是否是固定模式 */
    var isFixedMode: Boolean = false,
    /** 目标的宽高比 */
    val targetAspectRatio: Float = 1f
) : Serializable {

    companion object {
        const val FOCUS_IN_WIDTH = 1
        const val FOCUS_IN_HEIGHT = 2
    }
}
