/*
 * Display helpers: a color read from hex text with a resource fallback, a corner style chosen by
 * an item's place in a list, and two-digit index labels.
 */
package com.sysalor.editor.util

import android.graphics.Color
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.sysalor.common.BaseContext
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.editor.R

/**
 * Text that Color.parseColor accepts, such as "#FF0000", gives that color. Any other text gives
 * the color resource id, which is e_app_accent by default.
 */
fun String.getColor(
    @ColorRes id: Int = R.color.e_app_accent
): Int {
    // Color.parseColor throws for text it cannot read; null marks that case.
    return try {
        Color.parseColor(this)
    } catch (e: Exception) {
        ContextCompat.getColor(BaseContext.instance.context, id)
        null
    }.let {
        // null (a failed parse) falls back to the resource color
        if (it == null) {
            ContextCompat.getColor(BaseContext.instance.context, id)
        } else {
            it
        }
    }
}

/**
 * A single item gets ALL. Otherwise index 0 gets LEFT, the last index gets RIGHT and the rest get
 * NONE, so three items map to LEFT, NONE, RIGHT.
 */
fun getCornerType(index: Int, dataList: List<Any>): CornerType {
    var cornerType: CornerType =
        CornerType.NONE
    when {
        dataList.size == 1 -> {
            cornerType =
                CornerType.ALL
        }
        index == 0 -> {
            cornerType =
                CornerType.LEFT
        }
        dataList.size == 1 -> {
            cornerType =
                CornerType.ALL
        }
        index == dataList.size - 1 -> {
            cornerType =
                CornerType.RIGHT
        }
    }
    return cornerType
}

/**
 * 7 becomes "07"; 12 stays "12".
 */
fun getIndex(index: Int): String {
    return if (index < 10) {
        "0$index"
    } else {
        "$index"
    }
}
