package com.sysalor.editor.bean

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One entry of the photo mask menu: icon and name, the colour chosen for the colour entry, and
 * the selection state.
 */
class PhotoMaskFunBean(
    /** 功能图标，R.drawable */
    @DrawableRes
    var icon: Int,
    /** 功能的名称，R.string */
    @StringRes
    var name: Int
) {
    /** 颜色项当前的颜色，0 表示还没选 */
    @ColorInt
    var color: Int = 0

    var isSelect: Boolean = false
}
