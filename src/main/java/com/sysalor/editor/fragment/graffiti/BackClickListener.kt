/*
 * Routes a click on a view to the graffiti fragment's back-press handling.
 */
package com.sysalor.editor.fragment.graffiti

import android.view.View

internal class BackClickListener(private val fragment: GraffitiFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.onBackPressed()
    }
}
