/*
 * Redoes the last step in the remove view on tap; the tap is ignored while a touch is in progress
 * or within 300 ms of the previous tap on the same view.
 */
package com.sysalor.editor.fragment.remove

import android.view.View
import com.sysalor.common.util.ClickUtil

internal class RedoClickListener(
    private val fragment: RemoveBrushFragment
) : View.OnClickListener {
    /**
     * Redo
     */
    override fun onClick(v: View) {
        if (fragment.isTouching()) {
            return
        }
        if (ClickUtil.isFastDoubleClick(v.id, 300)) {
            return
        }
        fragment.removeView?.redo()
    }
}
