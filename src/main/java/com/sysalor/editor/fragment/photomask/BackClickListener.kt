/*
 * Forwards back clicks to the fragment, dropping them while the fragment reports an ongoing touch.
 */
package com.sysalor.editor.fragment.photomask

import android.view.View

class BackClickListener(private val fragment: PhotoMaskFragment): View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.isTouching()) {
            return
        }
        fragment.onBackPressed()
    }
}
