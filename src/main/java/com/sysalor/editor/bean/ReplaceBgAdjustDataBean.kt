/*
 * Holds one value for each background-replacement adjustment, plus the mode currently being
 * edited. Fusion starts at 30 and the rest start at 0.
 */
package com.sysalor.editor.bean

import java.io.Serializable

data class ReplaceBgAdjustDataBean(
    var currentAdjustStatus: Int = ADJUST_FUSE,
    var fuseValue: Float = 30f,
    var edgeValue: Float = 0f,
    var shadowValue: Float = 0f,
    var brightnessValue: Float = 0f,
    var blurValue: Float = 0f,
) : Serializable {
    companion object {
        const val ADJUST_FUSE = 1           //融合
        const val ADJUST_EDGE = 2           //边缘
        const val ADJUST_SHADOW = 3         //阴影
        const val ADJUST_BRIGHTNESS = 4     //亮度
        const val ADJUST_BLUR = 5           //模糊
    }

    /**
     * 复制当前调整数据
     */
    fun clone(): ReplaceBgAdjustDataBean {
        // Arguments are passed by position in constructor order, so any reordering of the
        // constructor parameters must be repeated here.
        return ReplaceBgAdjustDataBean(currentAdjustStatus, fuseValue, edgeValue, shadowValue, brightnessValue, blurValue)
    }
}
