/*
 * Treats a tap on the top view as back navigation, ignored while the fragment reports a touch in
 * progress.
 */
package com.sysalor.editor.fragment.blur

import android.view.View

internal class BlurFragmentTopViewClickListener(private val fragment: BlurFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.isTouching()) {
            return
        }

        fragment.onBackPressed()
    }
}
