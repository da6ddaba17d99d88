/*
 * Clears the fragment's optWindowShown flag whenever the popup it is attached to is dismissed.
 */
package com.sysalor.editor.fragment.blur

import android.widget.PopupWindow

class OptWindowDismissListener(
    private val fragment: BlurFragment
) : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        fragment.optWindowShown = false
    }
}
