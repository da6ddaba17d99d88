package com.sysalor.material.util

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.media.session.MediaSessionCompat

object MaterialDrawableUtil {
    /**
     * Tints the drawable returned by c1 with color and returns it.
     */
    fun tintDrawable(context: Context, drawable: Drawable, color: Int): Drawable {
        val tintDrawable = MediaSessionCompat.c1(drawable)
        tintDrawable.setTint(color)
        return tintDrawable
    }
}
