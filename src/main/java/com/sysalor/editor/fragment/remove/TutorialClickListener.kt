/*
 * Opens the fragment's tutorial on tap; the tap is ignored while a touch is in progress or within
 * 600 ms of the previous tap on the same view.
 */
package com.sysalor.editor.fragment.remove

import android.view.View
import com.sysalor.common.util.ClickUtil

internal class TutorialClickListener(
    private val fragment: RemoveBrushFragment
) : View.OnClickListener {
    /**
     * Help
     */
    override fun onClick(v: View) {
        if (fragment.isTouching()) {
            return
        }
        if (ClickUtil.isFastDoubleClick(v.id, 600)) {
            return
        }
        fragment.showTutorial()
    }
}
