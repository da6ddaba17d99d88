/*
 * Handles a tap on the brush tool. A tap is ignored while a touch is in progress or if it comes
 * within 600 ms of the last one. Otherwise it marks the brush option selected and the eraser
 * option unselected, switches the remove view's pen to BRUSH, and queues the fragment's
 * preview-size runnable on that view.
 */
package com.sysalor.editor.fragment.remove

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.common.util.ClickUtil
import com.sysalor.editor.R
import com.sysalor.editor.view.remove.RemovePen

internal class BrushClickListener(private val fragment: RemoveBrushFragment) :
    View.OnClickListener {

    override fun onClick(v: View) {
        if (fragment.isTouching()) {
            return
        }
        if (ClickUtil.isFastDoubleClick(v.id, 600)) {
            return
        }
        fragment.requireView()
            .findViewById<ConstraintLayout>(R.id.cl_remove_brush).isSelected = true
        fragment.requireView()
            .findViewById<ConstraintLayout>(R.id.cl_remove_brush_eraser).isSelected = false
        fragment.removeView?.run {
            pen = RemovePen.BRUSH
        }
        fragment.removeView?.post(fragment.enablePreviewSizeRunnable)
    }
}
