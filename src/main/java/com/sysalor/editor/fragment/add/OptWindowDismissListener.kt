/*
 * Clears the fragment's pendingFlag whenever the popup window it is attached to is dismissed.
 */
package com.sysalor.editor.fragment.add

import android.widget.PopupWindow

class OptWindowDismissListener(private val hostFragment: AddFragment) :
    PopupWindow.OnDismissListener {
    override fun onDismiss() {
        hostFragment.pendingFlag = false
    }
}
