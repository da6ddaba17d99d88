package com.sysalor.common.util

import android.graphics.Color
import androidx.annotation.ColorInt
import kotlin.math.roundToInt

/** Colour conversions. */
object ColorUtil {

    /** "#RRGGBB" in upper case; alpha is dropped. E.g. 0xFFFC5730 gives "#FC5730". */
    @JvmStatic
    fun getHexString(@ColorInt color: Int): String = String.format("#%06X", color and 0xFFFFFF)

    /** The colour the string names (see Color.parseColor), or [defaultColor] for null or a string it rejects. */
    @JvmStatic
    @ColorInt
    fun parseColor(colorString: String?, @ColorInt defaultColor: Int): Int =
        try {
            if (colorString.isNullOrEmpty()) defaultColor else Color.parseColor(colorString)
        } catch (e: IllegalArgumentException) {
            defaultColor
        }

    /** The colour with its alpha multiplied by [factor] (0..1); e.g. 0.5 halves the opacity. */
    @JvmStatic
    @ColorInt
    fun adjustAlpha(@ColorInt color: Int, factor: Float): Int {
        val alpha = (Color.alpha(color) * factor).roundToInt().coerceIn(0, 255)
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }

    /** The mean of each channel (alpha, red, green, blue) over [colors]; 0 for an empty list. */
    @JvmStatic
    @ColorInt
    fun avgColorValue(colors: List<Int>): Int {
        if (colors.isEmpty()) return 0
        var a = 0L
        var r = 0L
        var g = 0L
        var b = 0L
        for (c in colors) {
            a += Color.alpha(c)
            r += Color.red(c)
            g += Color.green(c)
            b += Color.blue(c)
        }
        val n = colors.size
        return Color.argb((a / n).toInt(), (r / n).toInt(), (g / n).toInt(), (b / n).toInt())
    }
}
