/*
 * Opens the option window when pendingFlag is false and closes it when true, ignoring taps while
 * touching. The flag itself is left unchanged here.
 */
package com.sysalor.editor.fragment.add

import android.view.View

internal class OptWindowClickListener(private val fragment: AddFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.isTouching()) {
            return
        }

        if (fragment.pendingFlag) {
            fragment.closeOptWindow()
        } else {
            fragment.openOptWindow()
        }
    }
}
