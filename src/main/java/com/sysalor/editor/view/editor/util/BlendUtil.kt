package com.sysalor.editor.view.editor.util

import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Xfermode
import com.sysalor.editor.view.editor.layer.Layer

/**
 * Converts between the Layer.Mode_ blend ints and PorterDuff modes. Any int outside 0..17 (the
 * layers use -1 for "no blend") maps to null.
 */
object BlendUtil {

    fun intToMode(value: Int): PorterDuff.Mode? = when (value) {
        Layer.Mode_CLEAR -> PorterDuff.Mode.CLEAR
        Layer.Mode_SRC -> PorterDuff.Mode.SRC
        Layer.Mode_DST -> PorterDuff.Mode.DST
        Layer.Mode_SRC_OVER -> PorterDuff.Mode.SRC_OVER
        Layer.Mode_DST_OVER -> PorterDuff.Mode.DST_OVER
        Layer.Mode_SRC_IN -> PorterDuff.Mode.SRC_IN
        Layer.Mode_DST_IN -> PorterDuff.Mode.DST_IN
        Layer.Mode_SRC_OUT -> PorterDuff.Mode.SRC_OUT
        Layer.Mode_DST_OUT -> PorterDuff.Mode.DST_OUT
        Layer.Mode_SRC_ATOP -> PorterDuff.Mode.SRC_ATOP
        Layer.Mode_DST_ATOP -> PorterDuff.Mode.DST_ATOP
        Layer.Mode_XOR -> PorterDuff.Mode.XOR
        Layer.Mode_ADD -> PorterDuff.Mode.ADD
        Layer.Mode_MULTIPLY -> PorterDuff.Mode.MULTIPLY
        Layer.Mode_SCREEN -> PorterDuff.Mode.SCREEN
        Layer.Mode_OVERLAY -> PorterDuff.Mode.OVERLAY
        Layer.Mode_DARKEN -> PorterDuff.Mode.DARKEN
        Layer.Mode_LIGHTEN -> PorterDuff.Mode.LIGHTEN
        else -> null
    }

    fun modeToInt(mode: PorterDuff.Mode?): Int = when (mode) {
        PorterDuff.Mode.CLEAR -> Layer.Mode_CLEAR
        PorterDuff.Mode.SRC -> Layer.Mode_SRC
        PorterDuff.Mode.DST -> Layer.Mode_DST
        PorterDuff.Mode.SRC_OVER -> Layer.Mode_SRC_OVER
        PorterDuff.Mode.DST_OVER -> Layer.Mode_DST_OVER
        PorterDuff.Mode.SRC_IN -> Layer.Mode_SRC_IN
        PorterDuff.Mode.DST_IN -> Layer.Mode_DST_IN
        PorterDuff.Mode.SRC_OUT -> Layer.Mode_SRC_OUT
        PorterDuff.Mode.DST_OUT -> Layer.Mode_DST_OUT
        PorterDuff.Mode.SRC_ATOP -> Layer.Mode_SRC_ATOP
        PorterDuff.Mode.DST_ATOP -> Layer.Mode_DST_ATOP
        PorterDuff.Mode.XOR -> Layer.Mode_XOR
        PorterDuff.Mode.ADD -> Layer.Mode_ADD
        PorterDuff.Mode.MULTIPLY -> Layer.Mode_MULTIPLY
        PorterDuff.Mode.SCREEN -> Layer.Mode_SCREEN
        PorterDuff.Mode.OVERLAY -> Layer.Mode_OVERLAY
        PorterDuff.Mode.DARKEN -> Layer.Mode_DARKEN
        PorterDuff.Mode.LIGHTEN -> Layer.Mode_LIGHTEN
        else -> -1
    }

    fun intToXfermode(value: Int): Xfermode? = intToMode(value)?.let { PorterDuffXfermode(it) }
}
