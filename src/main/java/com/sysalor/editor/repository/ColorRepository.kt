/*
 * Supplies the color palette as a list of beans, built from a fixed array of parsed hex colors
 * through one shared instance.
 */
package com.sysalor.editor.repository

import android.graphics.Color.parseColor
import com.sysalor.editor.bean.ColorBean

class ColorRepository {
    /**
     * Parsed once when the instance is built. parseColor throws on a malformed string, so a bad
     * entry would make construction fail.
     */
    private val presetColors = intArrayOf(
        // 白,黑,中灰,浅灰
        parseColor("#ffffff"),
        parseColor("#000000"),
        parseColor("#7f7f7f"),
        parseColor("#cccccc"),

        parseColor("#fedfef"),
        parseColor("#fd5fa4"),
        parseColor("#fc2d41"),
        parseColor("#ff3b82"),
        parseColor("#c72b38"),
        parseColor("#fa6a45"),
        parseColor("#f8d53b"),

        parseColor("#f7d067"),
        parseColor("#fbf5b9"),
        parseColor("#fafe48"),
        parseColor("#b0fd3e"),
        parseColor("#6a8d6d"),
        parseColor("#338829"),
        parseColor("#6ed0b7"),

        parseColor("#c0cfb4"),
        parseColor("#91d7fd"),
        parseColor("#cee9fe"),
        parseColor("#62b6fe"),
        parseColor("#90aadb"),
        parseColor("#454ecf"),

        parseColor("#e1d1fe"),
        parseColor("#8e74fe"),
        parseColor("#8c83b8"),
        parseColor("#cb69fc"),
        parseColor("#8a30a1")
    )

    /**
     * Returns a new list on every call, with one bean per preset, each marked added and not
     * selected. Callers can therefore change the selection without affecting later calls.
     */
    fun getColors(): MutableList<ColorBean> {
        val colors = arrayListOf<ColorBean>()
        presetColors.forEachIndexed { index, color ->
            val colorBean = ColorBean()
            colorBean.color = color
            colorBean.isAdded = true
            colorBean.isSelected = false
            colors.add(colorBean)
        }

        return colors
    }

    companion object {
        private var instance: ColorRepository? = null

        /**
         * Same lazy, lock-guarded creation as in ClipboardRepository.getInstance.
         */
        @JvmStatic
        fun getInstance(): ColorRepository {
            if (instance == null) {
                synchronized(ColorRepository) {
                    if (instance == null) {
                        instance = ColorRepository()
                    }
                }
            }
            return instance!!
        }
    }
}
