/*
 * Clears the activity's isOptOpen flag each time the popup this listener is attached to is
 * dismissed.
 */
package com.sysalor.editor.replacesky.activity

import android.widget.PopupWindow

class OpenOptWindowDismissListener(private val activity: ReplaceSkyActivity) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        activity.isOptOpen = false
    }
}
