/*
 * Forwards a click to the fragment's back handling, unless the doodle view reports scrolling; a
 * null doodle view does not block it.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View

internal class CutoutBackClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.doodleView?.isScrolling() == true) {
            return
        }
        fragment.onBackPressed()
    }
}
