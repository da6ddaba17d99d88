/*
 * Callbacks receiving the pressed ImageView on long press and on release or cancel.
 */
package com.brarazo.gles.interfaces

import android.widget.ImageView

interface OnLongPressListener {
    fun onLongPress(self: ImageView)
    fun onUpOrCancel(self: ImageView)
}
