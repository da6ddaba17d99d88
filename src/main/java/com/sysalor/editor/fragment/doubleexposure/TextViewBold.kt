package com.sysalor.editor.fragment.doubleexposure

import android.widget.TextView

/**
 * Draws the text bold (or back to regular) without changing its typeface.
 */
fun TextView.setBold(bold: Boolean) {
    paint.isFakeBoldText = bold
    invalidate()
}
