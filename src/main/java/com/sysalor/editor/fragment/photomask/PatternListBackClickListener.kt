/*
 * Forwards clicks to the fragment's back handling without checking for an ongoing touch.
 */
package com.sysalor.editor.fragment.photomask

import android.view.View

class PatternListBackClickListener(private val fragment: PhotoMaskFragment): View.OnClickListener {
    override fun onClick(v: View) {
        fragment.onBackPressed()
    }
}
