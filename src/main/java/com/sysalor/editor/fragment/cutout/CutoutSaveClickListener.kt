/*
 * Saves the doodle on click. It first drops repeat clicks within 600 ms and clicks made while
 * scrolling. It then shows the loading overlay, if the view exists, asks the doodle view to save
 * and calls saveDoodleSize.
 */
package com.sysalor.editor.fragment.cutout

import androidx.core.view.isVisible
import android.view.View
import android.widget.FrameLayout
import com.sysalor.common.util.ClickUtil
import com.sysalor.editor.R

class CutoutSaveClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {

    override fun onClick(view: View) {

        if (ClickUtil.isFastDoubleClick(view.id, 600L)) {
            return
        }
        if (fragment.doodleView?.isScrolling() == true) {
            return
        }
        fragment.view?.findViewById<FrameLayout>(R.id.view_loading)?.let {
            it.isVisible = true
        }
        fragment.doodleView?.save()
        fragment.saveDoodleSize()
    }
}
