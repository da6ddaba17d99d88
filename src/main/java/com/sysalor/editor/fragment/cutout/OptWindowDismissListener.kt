/*
 * Clears the fragment's optWindowShown flag whenever the options popup is dismissed.
 */
package com.sysalor.editor.fragment.cutout

import android.widget.PopupWindow

class OptWindowDismissListener(
    private val fragment: CutoutFragment
) : PopupWindow.OnDismissListener {

    override fun onDismiss() {
        fragment.optWindowShown = false
    }
}
