package com.sysalor.material.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object MaterialDrawableUtil {
    /**
     * Tints the wrapped drawable with color and returns it.
     */
    fun tintDrawable(context: Context, drawable: Drawable, color: Int): Drawable {
        val tintDrawable = DrawableCompat.wrap(drawable)
        tintDrawable.setTint(color)
        return tintDrawable
    }
}
