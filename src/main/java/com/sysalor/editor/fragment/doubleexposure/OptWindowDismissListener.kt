/*
 * Clears the fragment's optWindowShowing flag whenever the popup it listens to is dismissed.
 */
package com.sysalor.editor.fragment.doubleexposure

import android.widget.PopupWindow

internal class OptWindowDismissListener(private val fragment: DoubleExposureFragment) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        fragment.optWindowShowing = false
    }
}
