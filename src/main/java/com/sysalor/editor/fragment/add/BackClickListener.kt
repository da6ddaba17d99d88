/*
 * Forwards a back-button click to the fragment's back handling, ignoring it while a touch is
 * active.
 */
package com.sysalor.editor.fragment.add

import android.view.View

class BackClickListener(private val fragment: AddFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.isTouching()) {
            return
        }

        fragment.onBackPressed()
    }
}
