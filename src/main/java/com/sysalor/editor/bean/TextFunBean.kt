package com.sysalor.editor.bean

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One cell of the text function bar. funType tells the cells apart (2 = colour, 9 = bold,
 * 10 = italic, 13 = vertical style, ...); the toggles keep the current state of the text.
 */
class TextFunBean {
    /** 功能的名称，R.string */
    @StringRes
    var name: Int = 0

    /** 功能图标，R.drawable */
    @DrawableRes
    var icon: Int = 0

    var funType: Int = 0

    var isSelect: Boolean = false

    /** 粗体 */
    var isBold: Boolean = false

    /** 斜体 */
    var isItalic: Boolean = false

    /** 竖排 */
    var isStyle: Boolean = false

    /** 当前文字颜色，0 表示还没选 */
    @ColorInt
    var color: Int = 0
}
