/*
 * Lays out text for vertical display by turning its lines into columns, and measures the widest
 * single character a Paint draws; neither function keeps any state.
 */
package com.sysalor.editor.view.editor.util

import android.graphics.Paint

class TextUtil {
    companion object {
        @JvmStatic
        fun converTextVertical(text: String): Array<String> {
            val lines =
                text.split("\n").toTypedArray()
            val linesMax = lines.size
            var strMaxSize = 0
            for (i in lines) {
                if (i.length >= strMaxSize) {
                    strMaxSize = i.length
                }
            }
            val strBuilder = StringBuilder()
            for (i in 0 until strMaxSize) {
                val stringBuilder = StringBuilder()
                for (j in 0 until linesMax) {
                    if (i < lines[j].length) {
                        stringBuilder.append(lines[j][i])
                    } else {
                        stringBuilder.append(" ")
                    }
                }
                stringBuilder.append("\n")
                strBuilder.append(stringBuilder)
            }
            return strBuilder.toString().split("\n").toTypedArray()
        }

        @JvmStatic
        fun measureMaxWidth(text: String, paint: Paint): Float {
            var maxWidth = 0f
            val chars = text.toCharArray()
            for (aChar in chars) {
                val strWidth = paint.measureText(aChar.toString())
                if (strWidth >= maxWidth) {
                    maxWidth = strWidth
                }
            }
            return maxWidth
        }
    }
}
