/*
 * Routes a click to the fragment's back handling unless a touch is currently in progress.
 */
package com.sysalor.editor.fragment.clipboard

import android.view.View

class BackClickListener(private val fragment: ClipboardFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        if (fragment.isTouching()) {
            return
        }
        fragment.onBackPressed()
    }
}
