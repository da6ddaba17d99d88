/*
 * Runnable that replays a click on the given view when run.
 */
package com.sysalor.editor.activity

import android.view.View

class EditorActivityRedoRetryClick(private val view: View) : Runnable {
    override fun run() {
        view.performClick()
    }
}
