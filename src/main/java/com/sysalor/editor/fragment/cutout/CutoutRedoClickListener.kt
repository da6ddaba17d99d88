/*
 * Redoes the last undone doodle step on click, unless the doodle view is scrolling.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View

internal class CutoutRedoClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (fragment.doodleView?.isScrolling() == true) {
            return
        }
        fragment.doodleView?.redo()
    }
}
