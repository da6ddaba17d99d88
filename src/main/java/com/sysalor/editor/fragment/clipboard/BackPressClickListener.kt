/*
 * Sends each click to the fragment's onBackPressed, dropping any click that arrives while the
 * fragment reports touching.
 */
package com.sysalor.editor.fragment.clipboard

import android.view.View

class BackPressClickListener(private val fragment: ClipboardFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        if (fragment.isTouching()) {
            return
        }
        fragment.onBackPressed()
    }
}
