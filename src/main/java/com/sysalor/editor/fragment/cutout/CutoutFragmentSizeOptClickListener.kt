/*
 * Toggles the size option window, opening or closing it according to optWindowShown.
 */
package com.sysalor.editor.fragment.cutout

import android.view.View
import com.sysalor.common.util.ClickUtil

class CutoutFragmentSizeOptClickListener(private val fragment: CutoutFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Repeat taps within 600 ms are dropped, so one double tap cannot open the window and then
        // close it.
        if (ClickUtil.isFastDoubleClick(v.id, 600L)) {
            return
        }
        if (!fragment.optWindowShown) {
            fragment.openOptWindow()
        } else {
            fragment.closeOptWindow()
        }
    }
}
